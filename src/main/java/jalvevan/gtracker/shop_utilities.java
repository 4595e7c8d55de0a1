/*
 * Turns shopping list rows into a pipe-separated text block with product and category data added.
 * It also sends form posts over HTTP and reads the reply into one string, checks the active
 * network and whether the app server answers, and stores server messages in the local mess table
 * while building a notice for the user. The database helper is copied from Shop.mDbHelper when an
 * instance is created, so Shop must set it first. The context passed in goes to a static field
 * shared by all instances, which are made directly with a context rather than started as an
 * activity. run_post reports failures through error_message and a null result.
 */
package jalvevan.gtracker;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class shop_utilities extends Activity {

	/**
	 * Static, so each constructor call replaces it for every instance.
	 */
	private static Context mCtx;
	private myjdb mDbHelper = Shop.mDbHelper;
	private Date vSTARTDATE;
	public String error_message = "";

	public shop_utilities(Context context) {
		mCtx = context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	/**
	 * Walks pCursor from its first row; a positive s_id keeps only the row whose _id equals it,
	 * while zero or less keeps all rows. For each row it reads the list columns, looks up the
	 * product by sl_io_id joined with its category, and appends one record. Fields are separated
	 * by |, with an empty slot after the coupon and four trailing separators, and each record ends
	 * with ~.
	 */
	public String bld_list(Cursor pCursor, int s_id, boolean flag) {
		String myMess = "";
		String myQuery = "";
		String block_p_brand = "";
		String block_i_name = "";
		String block_i_genericname = "";
		String block_i_price = "";
		String block_i_taxable = "";
		String block_i_note = "";
		String block_i_container = "";
		String block_i_bulk = "";
		String block_category = "";

		if (pCursor.moveToFirst()) {
			do {
				if (s_id > 0) {

					int cRow_id = pCursor.getInt(pCursor.getColumnIndex("_id"));
					if ((s_id > 0 && cRow_id != s_id)) {
						continue;
					}
				}
				String block_sl_io_id = pCursor.getString(pCursor
						.getColumnIndex("sl_io_id"));
				block_sl_io_id = nullToEmpty(block_sl_io_id);

				String block_i_barcode = pCursor.getString(pCursor
						.getColumnIndex("prod_barcode"));
				block_i_barcode = nullToEmpty(block_i_barcode);

				String block_i_size = pCursor.getString(pCursor
						.getColumnIndex("prod_size"));
				block_i_size = nullToEmpty(block_i_size);

				String block_i_weight = pCursor.getString(pCursor
						.getColumnIndex("prod_weight"));
				block_i_weight = nullToEmpty(block_i_weight);

				String block_i_picklist_pkg = pCursor.getString(pCursor
						.getColumnIndex("prod_pkg"));
				block_i_picklist_pkg = nullToEmpty(block_i_picklist_pkg);

				String block_sl_quantity = pCursor.getString(pCursor
						.getColumnIndex("sl_quantity"));
				block_sl_quantity = nullToEmpty(block_sl_quantity);

				String block_sl_note = pCursor.getString(pCursor
						.getColumnIndex("sl_note"));
				block_sl_note = nullToEmpty(block_sl_note);

				String block_sl_price = pCursor.getString(pCursor
						.getColumnIndex("sl_price"));
				block_sl_price = nullToEmpty(block_sl_price);

				String block_sl_coupon = pCursor.getString(pCursor
						.getColumnIndex("sl_coupon"));
				block_sl_coupon = nullToEmpty(block_sl_coupon);

				String block_sl_crossed = pCursor.getString(pCursor
						.getColumnIndex("sl_crossed"));
				block_sl_crossed = nullToEmpty(block_sl_crossed);

				String block_sl_expires = pCursor.getString(pCursor
						.getColumnIndex("sl_expires"));
				block_sl_expires = nullToEmpty(block_sl_expires);

				String block_sl_sale = pCursor.getString(pCursor
						.getColumnIndex("sl_sale"));
				block_sl_sale = nullToEmpty(block_sl_sale);

				String block_sl_deposit = pCursor.getString(pCursor
						.getColumnIndex("sl_deposit"));
				block_sl_deposit = nullToEmpty(block_sl_deposit);

				String block_sl_unit = pCursor.getString(pCursor
						.getColumnIndex("sl_unit"));
				block_sl_unit = nullToEmpty(block_sl_unit);

				String block_sl_name = pCursor.getString(pCursor
						.getColumnIndex("name"));
				block_sl_name = nullToEmpty(block_sl_name);

				myQuery = "select * "
						+ " from products, lcat "
						+ " where lcat._id = prod_category and   products._id = "
						+ mDbHelper.rInt(block_sl_io_id);
				Cursor mCursor = mDbHelper.dbio_rselect(myQuery);
				// If the join returns several rows, the last row's values win; the product's
				// prod_pkg replaces the value read from the list row.
				if (mCursor.moveToFirst()) {

					do {

						block_p_brand = mCursor.getString(mCursor
								.getColumnIndex("prod_brand"));
						block_p_brand = this.nullToEmpty(block_p_brand);

						block_i_name = mCursor.getString(mCursor
								.getColumnIndex("prod_name"));
						block_i_name = this.nullToEmpty(block_i_name);

						block_i_genericname = mCursor.getString(mCursor
								.getColumnIndex("prod_generic_name"));
						block_i_genericname = this
								.nullToEmpty(block_i_genericname);

						block_i_price = mCursor.getString(mCursor
								.getColumnIndex("price"));
						block_i_price = this.nullToEmpty(block_i_price);

						block_i_taxable = mCursor.getString(mCursor
								.getColumnIndex("prod_taxable"));
						block_i_taxable = this.nullToEmpty(block_i_taxable);

						block_i_note = mCursor.getString(mCursor
								.getColumnIndex("prod_note"));
						block_i_note = this.nullToEmpty(block_i_note);

						block_i_picklist_pkg = mCursor.getString(mCursor
								.getColumnIndex("prod_pkg"));
						block_i_picklist_pkg = this.nullToEmpty(block_i_picklist_pkg);

						block_i_container = mCursor.getString(mCursor
								.getColumnIndex("prod_container"));
						block_i_container = this
								.nullToEmpty(block_i_container);

						block_i_bulk = mCursor.getString(mCursor
								.getColumnIndex("prod_bulk"));
						block_i_bulk = this.nullToEmpty(block_i_bulk);

						block_category = mCursor.getString(mCursor
								.getColumnIndex("lcat_category"));
						block_category = this.nullToEmpty(block_category);

					} while (mCursor.moveToNext());
				}
				// Closed per list row so a cursor is not left open for each entry.
				mCursor.close();

				// anything other than V is written as a blank
				if (!block_sl_crossed.equals("V")) {
					block_sl_crossed = " ";
				}

				myMess = myMess + block_sl_io_id + "|" + block_i_barcode + "|"
						+ block_p_brand + "|" + block_i_name + "|"
						+ block_i_size + "|" + block_category + "|"
						+ block_i_genericname + "|" + block_i_price + "|"
						+ block_i_taxable + "|" + block_i_note + "|"
						+ block_i_weight + "|" + block_i_picklist_pkg + "|"
						+ block_i_container + "|" + block_i_bulk + "|"
						+ block_sl_quantity + "|" + block_sl_note + "|"
						+ block_sl_price + "|" + block_sl_coupon + "||"
						+ block_sl_crossed + "|" + block_sl_name + "|"
						+ block_sl_expires + "|" + block_sl_sale + "|"
						+ block_sl_deposit + "|" + block_sl_unit + "||||~";
				// Runs over the whole text built so far, so a quote in any field becomes --!--,
				// e.g. Joe's turns into Joe--!--s; earlier records have no quotes left, so
				// repeating it changes nothing there.
				myMess = myMess.replace("'", "--!--");

			} while (pCursor.moveToNext());
		}
		return myMess;

	}

	/**
	 * Each arg row is read as {name, value}, so every row needs at least two entries and only the
	 * first two are used; the pairs are sent form-encoded in UTF-8.
	 */
	public String run_post(String s_url, String[][] arg) {

		log_time(true, "p_url=" + s_url);
		DefaultHttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(s_url);
		List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();

		HttpResponse response;
		HttpEntity entity;

		int i = 0;
		String name = "";
		String value = "";
		String websiteData = null;

		for (i = 0; i < arg.length; i++) {
			name = arg[i][0];
			value = arg[i][1];
			nameValuePairs.add(new BasicNameValuePair(name, value));
		}

		try {
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
					HTTP.UTF_8));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// On a protocol or I/O failure websiteData stays null, and the check below then overwrites
		// error_message with the general text, so callers see that text for every failure.
		try {
			response = httpclient.execute(httppost);
			entity = response.getEntity();
			InputStream is = entity.getContent();
			websiteData = generateString(is);
		} catch (ClientProtocolException e) {
			error_message = "Client Protocal Exception!";
			e.printStackTrace();

		} catch (IOException e) {
			error_message = "exception E!";
		}

		// Also covers a null from generateString after a read error. error_message is only written
		// on failure, so it is meaningful only when the result is null.
		if (websiteData == null) {
			error_message = "Unable to access web database, please try later!";
		}

		log_time(false, "run_post_time=");
		log_time(false, "websiteData=" + websiteData);

		return (websiteData);
	}

	/**
	 * readLine drops line breaks, so a reply "a\nb" comes back as "ab"; a read error returns null
	 * instead of partial text, and the stream is closed either way.
	 */
	public String generateString(InputStream inputStream) {

		InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
		BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
		StringBuilder stringBuilder = new StringBuilder();
		String line = null;
		boolean readFailed = false;
		try {

			while ((line = bufferedReader.readLine()) != null) {

				stringBuilder.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
			readFailed = true;
		}

		try {
			inputStream.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		return readFailed ? null : stringBuilder.toString();
	}

	public boolean isNetworkAvailable(Context ctx) {
		ConnectivityManager connectivityManager = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// No active network gives null, which counts as offline.
		return networkInfo != null && networkInfo.isConnected();
	}

	/**
	 * Opens one request to the app server with a 2 second connect timeout and a close header; only
	 * HTTP 200 returns true, and any other code, timeout or exception returns false.
	 */
	public boolean isSystemAvailable(Context ctx) {
		log_time(true, "start isSystemAvailable");
		try {
			HttpURLConnection urlc = (HttpURLConnection) (new URL(
					"http://www.app-server.example").openConnection());
			urlc.setRequestProperty("Connection", "close");
			urlc.setConnectTimeout(2000);// 2 sec

			log_time(false, " after set connection b4 connect");
			urlc.connect();
			log_time(false, " after connect");

			if (urlc.getResponseCode() == 200) {
				log_time(false, "end isSystemAvailable found");
				return true;
			} else {
				log_time(false, "end isSystemAvailable NO INTERNET");
				return false;
			}

		} catch (Exception e) {
			e.printStackTrace();
			log_time(false, "exit isSystemAvailable NOT FOUND time=");
			return false;
		}
	}

	/**
	 * Parses a server reply of ~-separated records, each split on | into type, text, date, title
	 * and active flag. Beta notices need both the Beta setting and a settings row whose name
	 * contains Beta followed later by Version, and Pro notices need the PROKEY setting. Returns an
	 * empty string when nothing new was stored.
	 */
	public String isMessageValid(Context ctx, String mess) {

		boolean bProKey = mDbHelper.isset_settings("PROKEY", "S");
		boolean bBeta = mDbHelper.isset_settings("Beta", "C");

		if (bBeta == true) {
			String myQuery = "select count(*) from settings  where set_name like \"%Beta%Version%\"";
			if (mDbHelper.dbio_rcount(myQuery) > 0) {
				bBeta = true;
			} else {
				bBeta = false;
			}
		}

		String message = "";
		String[] arr_Params;
		String p_type = "";
		String p_mess_type = "";
		String p_text = "";
		String p_date_in = "";
		String p_active = "";
		String p_title = "";
		int i;

		if (mess != null && mess.length() > 0) {// only if we actually have
												// something
			String[] parts = mess.split("~");

			for (i = 0; i < parts.length; i++) {

				// split drops trailing empty strings, so "A|text|d1|Welcome|" gives four fields
				// and is skipped below.
				arr_Params = parts[i].split("\\|");
				// A record needs its five fields (the check was on the number of records, which
				// dropped replies of one to three messages).
				if (arr_Params.length > 4) {

					p_type = arr_Params[0];
					p_text = arr_Params[1];
					p_date_in = arr_Params[2];
					p_title = arr_Params[3];
					p_active = arr_Params[4];

					// Unknown codes are stored under the code itself.
					if (p_type.equals("A")) {
						p_mess_type = "All";
					} else if (p_type.equals("B")) {
						p_mess_type = "Beta";
					} else if (p_type.equals("P")) {
						p_mess_type = "Pro";
					} else if (p_type.equals("V")) {
						p_mess_type = "Version";
					} else {
						p_mess_type = p_type;
					}
					// all versions from the server are ignored local template
					if (!p_type.equals("V")) {

						// quotes doubled so the values stay inside the SQL literals
						String q_mess_type = p_mess_type.replace("'", "''");
						String q_date_in = p_date_in.replace("'", "''");
						String q_title = p_title.replace("'", "''");

						// x is the row with the same type and date; a record counts as already
						// stored only when the title matches as well.
						int x = mDbHelper.dbio_rlookup("select _id from mess "
								+ "where mess_type    = '" + q_mess_type + "' and "
								+ "      mess_date_in = '" + q_date_in + "'");

						boolean bAlready = false;
				
						// if current index matches then check if title is
						// there
						if (x > 0) {

												
							int t = mDbHelper
									.dbio_rlookup("select _id from mess "
											+ "where mess_type    = '" + q_mess_type
											+ "' and " + "      mess_date_in = '"
											+ q_date_in + "' and "
											+ "      mess_title   = '" + q_title
											+ "'");

							if (t > 0) {
								bAlready = true;
								
							}

						}

						if (bAlready == false) {

							// manage_mess receives x, the id found for the same type and date,
							// together with the new record's fields.
							mDbHelper.manage_mess(x, p_mess_type, p_text, p_date_in,
									p_title, p_active);

							// Only A always adds a notice; P and B depend on the flags read above,
							// and other codes are stored without a notice.
							if (p_type.equals("A")) {// ALL
								message = message + "\n System Message Available\n";
							} else if (bProKey == true && p_type.equals("P")) {// PRO
								message = message + "\n Pro Message Available\n";
							} else if (bBeta == true && p_type.equals("B")) {// BETA
								message = message + "\n Beta Message Available\n";
							} else if (p_type.equals("V")) {// VERSION
								message = message + "\n Version Message Available\n";
							}

						}// end if already

					}// end if type<>Version

				}// if parts
			}//end for
		}// end if mess length>0

		// The pointer to the messages screen is added once, after all notices.
		if (message.length() > 0) {
			message = message+ "\nGo to Help>System Messages to see messages!";
		}
		return message;
	}

	/**
	 * Empty body, so the trace calls around the network code produce no output.
	 */
	private void log_time(boolean bStart, String mess) {
	}

	private String nullToEmpty(String p_param) {

		if (p_param == null) {
			return "";
		} else {
			return p_param;
		}
	}

}
