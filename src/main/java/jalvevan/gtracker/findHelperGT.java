/*
 * Looks up a product by barcode against a web service and keeps the parsed fields for the caller
 * to read through the getters. find validates the code with valid_barcode and check_ean, which
 * accept UPC-A, UPC-E (expanded by convert_upc), EAN-8 or EAN-13. It then builds a GET URL,
 * fetches the body with getUrlData, and splits the pipe-separated reply into barcode, brand, name
 * and size. Results and error_message are instance state that find clears on entry, so read them
 * after find returns and before the next call. ofind fills the same fields from an XML lookup, and
 * xmit posts a product record to a fixed host.
 */
package jalvevan.gtracker;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class findHelperGT {
	
	/**
	 * Gates log, which writes only while this is true.
	 */
	private boolean  bfDEBUG         = false; 
	private String   url             = "";
	/**
	 * Query path appended to the host; the barcode value is concatenated directly after the
	 * trailing "=".
	 */
	private String   getPhp          = "getproduct2_w_ean.php?barcode=";
	/**
	 * Set by check_ean when an EAN checksum matches and reset by find before validation; find uses
	 * it only to pick the not-found message.
	 */
	private boolean  UseEan          = false;
	
	private String   loc_barcode     = "";
	private String   loc_brand       = "";
	private String   loc_name        = "";
	private String   loc_description = "";
	private String   loc_size        = "";
	private String   loc_uom         = "";
	private String   error_message   = "";

	
	public findHelperGT()
	{
		
	}	
	
	public String getBarcode()
	{
		return loc_barcode;
	}
	public String getBrand()
	{
		return loc_brand;
	}
	/**
	 * Joins name and description with a space, so an empty description leaves a trailing space.
	 */
	public String getName()
	{
		return loc_name + " " + loc_description;
	}
	public String getDescription()
	{
		return loc_description;
	}
	public String getSize()
	{
		// Joins size and unit with a space; with both empty the result is a single space.
		return loc_size+" "+loc_uom;
	}
	public String getError()
	{
		return error_message;
	}
	
    /**
     * Returns true only when the reply parses into three or four fields; on false, getError holds
     * the reason. A true add_to_upc appends "&addedprod=V" to the query. Both strings must be
     * non-null, since their lengths are read without a null check.
     */
    public  boolean find(String use_url, String upc, boolean add_to_upc)
    {
    	boolean	ret_value   = true;
    	String  url_dest    = "";
    	String  getData     = ""; 
    	String  add_to_upc_w_upc = "";
		
    	// Clears the previous call's results so a failed lookup does not leave old fields behind.
    	null_return_variables();
    	
		if ( add_to_upc ) // used to add upc to database
		{				
			add_to_upc_w_upc = "&addedprod=V";
		}	

		log ( "use_url=" + use_url );
		log ( "upc=" + upc );
		log ( "add_to_upc=" + add_to_upc_w_upc );
		
		// Reset before valid_barcode so a flag left by an earlier EAN lookup cannot change this
		// call's not-found message.
		UseEan = false; 
		// An empty use_url keeps the host from the previous call, which starts as empty.
		if ( use_url.length() > 0 ) 
		{
			url = use_url;
		}
		log ( "use_url=" + use_url );
		
		// The length test runs first and && short-circuits, so valid_barcode only sees 8, 12 or 13
		// characters here.
		if  (( upc.length() == 8 || upc.length() == 12 || upc.length() == 13 ) && valid_barcode(upc))
		{
					String barcode_8 = "";

		 		    // An 8-digit code is sent as its 12-digit expansion, and the original is
		 		    // passed separately, e.g. 04252614 becomes
		 		    // barcode=042100005264&barcode8=04252614.
		 		    if ( upc.length() == 8 ) // keep track if this is a upc8
					{
						barcode_8 = "&barcode8=" + upc;
						upc = convert_upc( upc.substring(0, 8 ));
					}
					
				    url_dest = "http://" + url + "/" + getPhp + upc +  add_to_upc_w_upc + barcode_8;
				    log ( "url_dest=" + url_dest );

					getData = getUrlData(url_dest);
				    
					log ( "getData=" + getData );
					
					// A null body means the request failed; the message getUrlData stored is kept
					// by the first branch.
					if ( getData == null )
					{
						if ( error_message.equals("Unable to access web database, please try later!"))
						{
							ret_value = false;
						} else
						{
							error_message = "Null UPC response!";
							ret_value = false;
						}
					} else
					if  ( getData.length() < 5 || getData.equals( upc + "|||||~") || getData.equals( upc + "|||~")|| getData.equals( upc + "||| ~") )
					{
						// Replies shorter than five characters, or the barcode followed only by
						// empty fields such as upc + "|||~", count as not found.
						if ( UseEan ) 
						{
							error_message = "EAN not found!";
						} else
						{
							error_message = "Item not found in online database."; 
						}	
						ret_value = false;
					} else
					{
					   // Strips one trailing "~". The reply has at least five characters here, so
					   // the index is never negative.
					   if (   getData.substring(( getData.length() - 1) ).equals("~") )   {   getData = getData.substring(0, ( getData.length() - 1) ); }
				       // split drops trailing empty strings, so "a|b|c|" yields three fields and
				       // takes the no-size path, while "a||c|d" keeps its empty brand.
				       String[] strSeperate = getData.split("\\|");
					   // Zero or one field means the reply held no usable separator.
					   if  ( strSeperate.length == 0 || strSeperate.length == 1 ) 
					   {
							error_message = "UPC notfound!!";
							ret_value = false;
					   } else
					   if  ( strSeperate.length == 3 ) 
					   { // normal return with no size
							// Field order is barcode, brand, name, then an optional size; any unit
							// stays inside the size text because loc_uom is not filled here.
							loc_barcode = strSeperate[0];
							loc_brand   = strSeperate[1];
							loc_name    = strSeperate[2];
							loc_size    = "";
							ret_value   = true;
					   } else
					   if  ( strSeperate.length == 4 ) 
					   { // normal return with size
				 		    loc_barcode = strSeperate[0];
							loc_brand   = strSeperate[1];
							loc_name    = strSeperate[2];
							loc_size    = strSeperate[3];
							ret_value   = true;
					   } else
					   {
							// Two fields, or more than four, reach here; "a|b" gives "Invalid
							// number of values = 2".
							error_message = "Invalid number of values = " + strSeperate.length;
							ret_value     = false;
					   }
					}
		} else
		{
			error_message = "Invalid barcode!";
			ret_value = false;
		}
		return ( ret_value );
    }    
    /**
     * Performs a blocking GET and returns the whole body, or null on any exception. Whenever the
     * result is null, error_message is overwritten with the fixed "Unable to access web database"
     * text, replacing the exception-specific message.
     */
    private String getUrlData( String l_url )
    {
    	log ( "in getUrlData url=" + l_url );
		String  websiteData     = null;
		
		try
		{
			log ( "url=" + l_url );
			HttpGet httpGet = new HttpGet(l_url);
			HttpParams httpParameters = new BasicHttpParams();
			// Connect timeout is 11000 ms and read timeout 1500 ms, so a server that accepts the
			// connection but then stalls for over 1.5 s fails with an IOException.
			int timeoutConnection   = 11000;
			int timeoutSocket       = 1500;
			HttpConnectionParams.setConnectionTimeout(httpParameters,timeoutConnection);
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		
			HttpClient httpClient = new DefaultHttpClient(httpParameters);		
		    HttpResponse resp = httpClient.execute(httpGet);
			HttpEntity e      = resp.getEntity();
		               
            InputStream content = e.getContent();
            websiteData = generateString(content);
            log ( "websiteData=" + websiteData );
							
		} catch (ClientProtocolException e) 
		{
			error_message = "Client Protocal Exception!";
			e.printStackTrace();
		} catch (IOException e)
		{
			error_message = "Client IO Exception!";
            e.printStackTrace();
		} catch (Exception e)
		{
			error_message = "exception E!";
		}
		if ( websiteData == null) error_message = "Unable to access web database, please try later!";
		return (websiteData);
	}
	/**
	 * Reads line by line and concatenates without separators, so "a\nb" becomes "ab"; it decodes
	 * with the platform default charset. A read error returns the text read so far, and the stream
	 * is closed either way.
	 */
	public String  generateString(InputStream stream) 
	{
		InputStreamReader reader = new InputStreamReader(stream);
        BufferedReader buffer = new BufferedReader(reader);
        StringBuilder sb = new StringBuilder();

        try {
            String cur;
            while ((cur = buffer.readLine()) != null) {
				sb.append(cur);
            }	
		} catch (IOException e) {
            e.printStackTrace();
			}
			
        try {
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
			}
        return sb.toString();		
	}
	// Expands an 8-digit UPC-E barcode into the 12-digit UPC-A form
	private String convert_upc( String IN )
	{
		
		// Index 6 selects how the middle digits are split, index 0 is dropped in favour of a
		// leading 0, and index 7 is kept as the check digit. For 04252614, index 6 is 1, so f1=42,
		// cd=10000, f2=526, giving 042100005264. Callers reach this only with at least eight
		// characters, all digits.
		String digit_re = "";
		String cd       = "";
		
		String digit_2  = IN.substring( 6, 7 );
		String first    = IN.substring( 1, 3  );
		String last     = IN.substring( 3, 6 );
		String checkdig = IN.substring( 7, 8 );
		String f1       = first;
		String f2       = last;
		
		
		if ( digit_2.equals("0") || digit_2.equals("1") || digit_2.equals("2") ) {
			f1 = first;
			f2 = last;
			cd = digit_2 + "0000";
			}
		else if ( digit_2.equals("3") ) {
			// With 3, three manufacturer digits come first and two product digits follow five
			// zeros, still 12 characters in total.
			f1 = IN.substring( 1, 4  );
			f2 = IN.substring( 4, 6 );
			cd = "00000";
			}
		else if ( digit_2.equals("4") ) {
			// With 4, four manufacturer digits come first and a single product digit follows five
			// zeros.
			f1 = IN.substring( 1, 5 );
			f2 = IN.substring( 5, 6 );
			cd = "00000";
			}
		else if ( digit_2.equals("5") || digit_2.equals("6") || digit_2.equals("7") ||
		          digit_2.equals("8") || digit_2.equals("9") ) {
			// With 5 to 9, five manufacturer digits are kept and the digit itself ends the product
			// code; 01234565 becomes 012345000065.
			f1 = IN.substring( 1, 6 );
			f2 = "";
			cd = "0000" + digit_2;
			}
		digit_re = "0" + f1 + cd + f2 + checkdig;
		
		return (digit_re);
	}	
	/**
	 * Returns true when the code passes the UPC-A check digit (an 8-digit code is expanded first)
	 * or, failing that, an EAN-8 or EAN-13 check in check_ean.
	 */
	private boolean valid_barcode( String in_barcode )
	{
		boolean  find_flag = false;
		String   upc_barcode;

		if ( in_barcode == null ) 
			return ( false );
		if ( !in_barcode.matches("[0-9]+") )
			return ( false );

		upc_barcode = in_barcode;
		if ( in_barcode.length() == 8)
			upc_barcode = convert_upc( in_barcode );

		int    odd_total  = 0;
		int    even_total = 0;
		int    total      = 0;
		int    out_check  = 99;
		if ( upc_barcode.length() == 12 ) 
		{
			odd_total  = Integer.parseInt(upc_barcode.substring(0,1)) + Integer.parseInt(upc_barcode.substring(2,3)) + 
			             Integer.parseInt(upc_barcode.substring(4,5)) + Integer.parseInt(upc_barcode.substring(6,7)) +
			             Integer.parseInt(upc_barcode.substring(8,9)) + Integer.parseInt(upc_barcode.substring(10,11));
			even_total = Integer.parseInt(upc_barcode.substring(1,2)) + Integer.parseInt(upc_barcode.substring(3,4)) + 
			             Integer.parseInt(upc_barcode.substring(5,6)) + Integer.parseInt(upc_barcode.substring(7,8)) +
			             Integer.parseInt(upc_barcode.substring(9,10));
			// Digits at even indexes count three times. For 042100005264: (0+2+0+0+5+6)*3 +
			// (4+1+0+0+2) = 46, and (10-6)%10 = 4 matches the last digit; the outer % 10 turns a
			// total of 0 into check digit 0 rather than 10.
			total = (( odd_total * 3) + even_total) % 10;
			out_check = ( 10 - total ) % 10;
		}
		// A 13-digit code skips the UPC sum, so out_check stays 99 and never matches; only
		// check_ean can accept it. Non-digit characters are rejected before parsing.
		if ( out_check == Integer.parseInt(upc_barcode.substring(11,12)) ||  check_ean(in_barcode) ) 
		{
		    find_flag = true;
		} else
		{
			find_flag = false;
		}
		
		return ( find_flag );
	}
	/**
	 * Checks EAN-8 or EAN-13 check digits and sets UseEan on a match; other lengths return false
	 * without touching UseEan. Input must be all digits, since parseInt throws otherwise.
	 */
	private boolean check_ean ( String in )
	{
		boolean ret_value  = false;
		int     odd_total  = 0;
		int     even_total = 0;
		int     total      = 0;
		int     out_check  = 99;
		
		// EAN-8 triples indexes 0, 2, 4 and 6. For 96385074: (9+3+5+7)*3 + (6+8+0) = 86, so the
		// check digit is (10-6)%10 = 4.
		if ( in.length() == 8 )
		{
			odd_total  = Integer.parseInt(in.substring(0,1)) + Integer.parseInt(in.substring(2,3)) + 
			             Integer.parseInt(in.substring(4,5)) + Integer.parseInt(in.substring(6,7));
			even_total = Integer.parseInt(in.substring(1,2)) + Integer.parseInt(in.substring(3,4)) + 
			             Integer.parseInt(in.substring(5,6));
			total      = ((odd_total * 3) + even_total) % 10;
			out_check  = (10 - total) % 10;
			if ( out_check == Integer.parseInt(in.substring(7,8)) )
			{
				ret_value = true;
				UseEan = true;
			}		
		} else
		if ( in.length() == 13 )
		{
			// EAN-13 triples the odd indexes instead. For 4006381333931: (0+6+8+3+3+3)*3 +
			// (4+0+3+1+3+9) = 89, so the check digit is 1.
			odd_total  = Integer.parseInt(in.substring(1,2)) + Integer.parseInt(in.substring(3,4)) + 
                         Integer.parseInt(in.substring(5,6)) + Integer.parseInt(in.substring(7,8)) +
                         Integer.parseInt(in.substring(9,10)) + Integer.parseInt(in.substring(11,12));
			even_total = Integer.parseInt(in.substring(0,1)) + Integer.parseInt(in.substring(2,3)) + 
                         Integer.parseInt(in.substring(4,5)) + Integer.parseInt(in.substring(6,7)) +
                         Integer.parseInt(in.substring(8,9))+ Integer.parseInt(in.substring(10,11));
			total      = ((odd_total * 3) + even_total) % 10;
			out_check  = (10 - total) % 10;
			if ( out_check == Integer.parseInt(in.substring(12,13)) )
			{
				ret_value = true;
				UseEan = true;
			}
		}
		return ( ret_value );
	}
	/**
	 * url and UseEan are left as they are.
	 */
	private void null_return_variables()
	{
		loc_barcode     = "";
		loc_brand       = "";
		loc_name        = "";
		loc_description = "";
		loc_size        = "";
		loc_uom         = "";
		error_message   = "";
	}
		
	/**
	 * Lookup through findHelper_upcdatabase XML. Unlike find it does not clear earlier results, so
	 * fields from a previous call survive unless overwritten. Returns true only if an output
	 * element has a non-empty description or itemname.
	 */
	boolean ofind( String l_upc )
	{

		int     x              = 0;
		boolean ret_value      = false;
		
		// A 12-digit code gets a leading zero to make 13 digits; other lengths pass through
		// unchanged.
		if ( l_upc.length() == 12 )  l_upc = "0" + l_upc;
			
	    findHelper_upcdatabase  oDB = new findHelper_upcdatabase();	
	    String content              = findHelper_upcdatabase.getXML(l_upc);

		   if ( content.indexOf("<valid>false</valid>") > 0 ) 
		   {	    
				ret_value = false; 
		   }		
		else
		{

				Document doc = oDB.constructXMLFile( content );	
				if ( doc == null )
					return (false);

				doc.getDocumentElement().normalize();
								
				// Every "output" element is visited, so with several of them the last non-empty
				// values win.
				NodeList nl = doc.getElementsByTagName("output");
				for (x = 0; x < nl.getLength(); x++) {
									
				    Node n = nl.item(x);
				    Element element = null;
						    
				    if ( n.getNodeType() == Node.ELEMENT_NODE) 
				    {
				        element = (Element) n;
						
						// This local hides the loc_description field, which stays empty; the text
						// goes into loc_name instead.
						String loc_description   = getValue("description", element ); 
						if ( loc_description != null )
						{
							if (loc_description.length() > 0) 
							{
								loc_name = loc_description;
								ret_value = true;
							}
						}	
						
						// Read after description, so a non-empty itemname replaces the description
						// in loc_name.
						String loc_item_money   = getValue("itemname", element ); 
						if ( loc_item_money != null )
						{
							if (loc_item_money.length() > 0) 
							{
								loc_name = loc_item_money;
								ret_value = true;
							}
						}	
						
						// number updates the barcode but does not by itself make the result true.
						String loc_number   = getValue("number", element ); 
						if ( loc_number != null )
						{
							if (loc_number.length() > 0) 
							{
								loc_barcode = loc_number;
							}
						}	
					}	
				}
			}
			return ( ret_value );
	}
	/**
	 * Posts barcode, brand, name and quantity as a UTF-8 form to a fixed host's addedproduct.php,
	 * blocking until done. The status is only logged and exceptions are printed, so the caller
	 * gets no result.
	 */
	void xmit ( String p_barcode, String p_brand, String p_name, String p_qty  )
	{
		String p_url        = "http://" + "www.pantry-app.example" + "/addedproduct.php?";
		
		log ( "barcode=" + p_barcode + " brand=" + p_brand + " name=" + p_name + " p_qty=" + p_qty );
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(p_url);             
    
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("barcode", p_barcode));
        nameValuePairs.add(new BasicNameValuePair("brand",   p_brand));
        nameValuePairs.add(new BasicNameValuePair("name",    p_name));
        nameValuePairs.add(new BasicNameValuePair("quantity",   p_qty));
					
        try 
        {
        	httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
        } catch (UnsupportedEncodingException e1)
        	{
    		e1.printStackTrace();
    		}
        // Execute HTTP Post Request                    
        try 
        	{
            
        	HttpResponse response = httpClient.execute(httppost);
        			
			log ( "status=" + Integer.toString(response.getStatusLine().getStatusCode() ));
        } catch (ClientProtocolException e) 
        	{
        	 log ( "in exception" );
        		e.printStackTrace();
        	} catch (IOException e) 
        		{
        			log ( "in io exception" );
        			e.printStackTrace();
        		}
	}
	/**
	 * Takes the node value of the first child of the first descendant named tag, so
	 * <description>Soup</description> gives "Soup"; a first child that is an element has a null
	 * node value.
	 */
	private String getValue(String tag, Element element) 
	{
		String return_val = "" ;
		
		// Returns null if the tag is absent, because item(0) returns null. An empty
		// element yields "".
		Node tag_node    = element.getElementsByTagName(tag).item(0);
		if ( tag_node == null ) return ( null );
		NodeList nodes   = tag_node.getChildNodes();
	   
	    Node node        = nodes.item(0);
 
	    if ( node != null ) return_val = node.getNodeValue();
	   
	    return (return_val);
	}	
	/**
	 * Writes at warning level, prefixed with the class name.
	 */
	private void log(String msg ) 
	{
		if (bfDEBUG) Log.w("MIKE", "findHelperGT: " +  msg ); 
	}
}
