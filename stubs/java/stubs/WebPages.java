// Stand-in for the app's web servers: the pages WebServers serves and the in-memory store behind
// them (users, backups, buddy shopping lists, system messages, community recipes, uploaded files,
// products by barcode). Replies are in the formats the app's senders and parsers use.
package stubs;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class WebPages {

	static final String INVALID = "Invalid Login or Password";

	/** A buddy's shopping list as one user sent it to another, with the changes not yet pulled. */
	static class ShopList {
		String sender = "", note = "-", lastCat = "-";
		final Map<String, String[]> items = new LinkedHashMap<String, String[]>(); // io_id -> the 15 list fields
		final List<String> pending = new ArrayList<String>(); // records for dbpoll_pullshop3_new.php
	}

	private static final Map<String, String[]> users = new HashMap<String, String[]>(); // custid -> passwd, name, email, zip, uid
	private static final Map<String, String> installs = new HashMap<String, String>(); // uniqid -> user id
	private static final Map<String, String> backups = new HashMap<String, String>(); // rectype/owner -> records, "samples" -> the sample recipes
	private static final Map<String, ShopList> lists = new HashMap<String, ShopList>(); // to/from -> list
	private static final List<String> messages = new ArrayList<String>();
	private static final List<String[]> recipes = new ArrayList<String[]>(); // pid, custid, recid, date, data, ratings, reports
	private static final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	private static final Map<String, String[]> products = new HashMap<String, String[]>(); // barcode -> brand, name, size

	/** The reply to one request: a String, bytes, or null for "not found". */
	static synchronized Object page(String path, Map<String, String> f, Map<String, byte[]> files) {
		switch (path) {
		case "/": // the online checks
			return "OK";
		case "/GT_loguser.php":
			return loguser(f);
		case "/register.php":
			return register(f);
		case "/GT_passwd_change.php":
			return passwd(f);
		case "/GT_register_ck.php":
			return login(f) ? users.get(f.get("custid"))[4] : INVALID + "!";
		case "/Tools/dbpoll_pullmess2.php":
			return String.join("", messages);
		case "/Tools/dbpoll_pushmess.php": // the stand-in's own page: puts a system message on the server
			messages.add(String.join("|", v(f, "type"), v(f, "text"), v(f, "date_in"), v(f, "title"), v(f, "active")) + "~");
			return "good";
		case "/Tools/dbbackup_samples.php": // the stand-in's own page: puts the sample recipes (recipe backup records) on the server
			backups.put("samples", v(f, "data"));
			return "good";
		case "/dbpoll_pushshop3_new.php":
			return push(f);
		case "/dbpoll_pullshop3_new.php":
			return pull(f, true);
		case "/dbpoll_pollshop.php":
			return pull(f, false);
		case "/dbbackup_prodfull3.php":
		case "/dbbackup_w_lookups.php":
		case "/dbbackup_menus.php":
			return backup(f);
		case "/dbbackup_shop4.php":
		case "/dbbackup2.php":
			return shoplist(f);
		case "/dbrestore_buddy_recipe.php":
			return login(f) ? v(backups, "recipes/" + v(f, "fromcust")) : INVALID;
		case "/tools_recipe/tools_load_public_recipes.php":
			return publicList(v(f, "date"));
		case "/tools_recipe/public_recipe_load_one.php":
			return publicOne(f);
		case "/tools_recipe/tools_recipe_submit2.php":
			return submit(f);
		case "/Tools/GT_webdb.php":
			uploads.putAll(files);
			return files.isEmpty() ? null : "OK";
		case "/addedproduct.php":
			products.put(v(f, "barcode"), new String[] { v(f, "brand"), v(f, "name"), v(f, "quantity") });
			return "OK";
		case "/getproduct2_w_ean.php":
			return product(f);
		case "/xml.php":
			return upcXml(v(f, "upc"));
		}
		if (path.startsWith("/Tools/uploads/"))
			return uploads.get(path.substring("/Tools/uploads/".length()));
		return null;
	}

	private static String v(Map<String, String> m, String key) {
		String s = m.get(key);
		return s == null ? "" : s;
	}

	private static boolean login(Map<String, String> f) {
		String[] u = users.get(v(f, "custid"));
		return u != null && u[0].equals(v(f, "passwd"));
	}

	// ---- users ----

	private static String loguser(Map<String, String> f) {
		String id = installs.get(v(f, "uniqid"));
		if (id == null) {
			id = String.valueOf(installs.size() + 1);
			installs.put(v(f, "uniqid"), id);
		}
		return id;
	}

	private static String register(Map<String, String> f) {
		String id = v(f, "custid"), pass = v(f, "passwd");
		if (id.isEmpty() || pass.isEmpty())
			return "Customer ID and Password are required!";
		String[] u = users.get(id);
		if (u != null && !u[0].equals(pass))
			return "Customer ID " + id + " is already registered!";
		String uid = u != null ? u[4] : String.valueOf(100001 + users.size());
		users.put(id, new String[] { pass, v(f, "custname"), v(f, "email"), v(f, "zip"), uid });
		return u != null ? "Registration updated!" : "Registration complete!";
	}

	private static String passwd(Map<String, String> f) {
		String[] u = users.get(v(f, "custid"));
		if (u == null)
			return "Customer ID " + v(f, "custid") + " is not registered!";
		if (v(f, "newpass").isEmpty())
			return "The new password is empty!";
		u[0] = v(f, "newpass");
		return "Password changed!";
	}

	// ---- backups: products, prices, items, recipes, menus ----

	private static String backup(Map<String, String> f) {
		if (!login(f))
			return INVALID;
		String rectype = v(f, "rectype"), data = v(f, "data");
		if (v(f, "reqtype").equals("restore")) // the sample recipes are everyone's
			return v(backups, rectype.equals("samples") ? rectype : rectype + "/" + v(f, "fromcust"));
		int n = count(data);
		if (v(f, "emailonly").equals("true"))
			return n + " " + rectype + " records sent to " + users.get(v(f, "custid"))[2];
		backups.put(rectype + "/" + v(f, "custid"), data);
		return n + " " + rectype + " records saved";
	}

	private static int count(String records) {
		int n = 0;
		for (String r : records.split("~"))
			if (!r.trim().isEmpty())
				n++;
		return n;
	}

	// ---- buddy shopping lists ----

	private static ShopList list(String to, String from) {
		ShopList l = lists.get(to + "/" + from);
		if (l == null)
			lists.put(to + "/" + from, l = new ShopList());
		return l;
	}

	/** The record fields, at least n of them (missing ones empty). */
	private static String[] fields(String record, int n) {
		String[] p = record.split("\\|", -1);
		if (p.length >= n)
			return p;
		String[] q = Arrays.copyOf(p, n);
		Arrays.fill(q, p.length, n, "");
		return q;
	}

	/** dbbackup_shop4.php / dbbackup2.php: a whole list to the buddy fromcust, or the list fromcust sent. */
	private static String shoplist(Map<String, String> f) {
		if (!login(f))
			return INVALID;
		String me = v(f, "custid"), buddy = v(f, "fromcust");
		if (v(f, "reqtype").equals("restore")) {
			ShopList l = lists.get(me + "/" + buddy);
			StringBuilder sb = new StringBuilder();
			if (l != null)
				for (String[] s : l.items.values())
					sb.append(String.join("|", s)).append('~');
			return sb.toString();
		}
		ShopList l = list(buddy, me);
		l.sender = users.get(me)[1];
		l.items.clear();
		for (String r : v(f, "data").split("~"))
			if (!r.trim().isEmpty()) {
				String[] s = Arrays.copyOf(fields(r, 15), 15);
				l.items.put(s[0], s);
				l.pending.add(pullRecord(l, s, "1"));
			}
		return l.items.size() + " list items sent";
	}

	/** dbpoll_pushshop3_new.php: type 1 whole list, 3 add, 4 update, 5 remove, 6 note. */
	private static String push(Map<String, String> f) {
		if (!login(f))
			return INVALID;
		ShopList l = list(v(f, "fromcust"), v(f, "custid"));
		l.sender = v(f, "sendname").isEmpty() ? v(f, "custname") : v(f, "sendname");
		String type = v(f, "type"), data = v(f, "data");
		if (type.equals("5")) {
			String io = data.replaceAll("[|~]", "").trim();
			String[] s = l.items.remove(io);
			l.pending.add(pullRecord(l, s != null ? s : fields(io, 15), "5"));
			return "1 record removed";
		}
		if (type.equals("1"))
			l.items.clear();
		boolean one = type.equals("3") || type.equals("4"); // the add/update layout
		for (String r : data.split("~")) {
			if (r.trim().isEmpty())
				continue;
			String[] p = fields(r, 28);
			if (p[0].equals("0")) { // buddy info: a note and the last category
				if (type.equals("6"))
					l.note = p[3];
				l.lastCat = p[5];
				l.pending.add(String.join("|", l.sender, "0", "-", "-", l.note, "-", l.lastCat, "-", "-", "-", "-", "-", "-",
						"-", "-", "-", "-", "-", "-", "-", "-", type) + "~");
				continue;
			}
			String[] s = { p[0], p[1], p[2], p[3], p[4], p[14], p[15], p[16], p[17], p[19], one ? "" : p[21],
					one ? "" : p[22], one ? p[18] : p[23], one ? "" : p[24], one ? "" : p[20] };
			l.items.put(s[0], s);
			l.pending.add(pullRecord(l, s, type));
		}
		return l.pending.size() + " records waiting";
	}

	/** The record dbpoll_pullshop3_new.php sends for one list item (the 15 list fields in s). */
	private static String pullRecord(ShopList l, String[] s, String mode) {
		String[] r = new String[22];
		Arrays.fill(r, "");
		r[0] = l.sender; r[1] = s[0]; r[2] = s[1]; r[3] = s[2]; r[4] = s[3]; r[5] = s[4]; r[6] = s[7];
		r[7] = s[5]; r[8] = s[8]; r[9] = s[11]; r[10] = s[10]; r[11] = "0"; r[15] = s[0]; r[18] = s[6]; r[21] = mode;
		return String.join("|", r) + "~";
	}

	/** dbpoll_pullshop3_new.php hands over the changes and forgets them; dbpoll_pollshop.php counts them. */
	private static String pull(Map<String, String> f, boolean take) {
		if (!login(f))
			return INVALID;
		ShopList l = lists.get(v(f, "custid") + "/" + v(f, "fromcust"));
		if (!take)
			return String.valueOf(l == null ? 0 : l.pending.size());
		if (l == null)
			return "";
		String out = String.join("", l.pending);
		l.pending.clear();
		return out;
	}

	// ---- community recipes ----

	private static String submit(Map<String, String> f) {
		if (!login(f))
			return INVALID;
		String mode = v(f, "MODE");
		if (mode.equals("1")) {
			if (!v(f, "DATA").startsWith("rcph|"))
				return "Message: no recipe received!";
			recipes.add(new String[] { String.valueOf(recipes.size() + 1), v(f, "custid"), v(f, "RECID"),
					new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date()), v(f, "DATA"), "", "" });
			return "good";
		}
		String[] r = recipe(v(f, "RECID"));
		if (r == null)
			return "Invalid recipe id " + v(f, "RECID") + "!";
		r[mode.equals("2") ? 5 : 6] += v(f, "RATING") + ":" + v(f, "COMMENT") + ";";
		return "good";
	}

	private static String[] recipe(String pid) {
		for (String[] r : recipes)
			if (r[0].equals(pid))
				return r;
		return null;
	}

	/** One line a recipe: rcph|pid|name|desc|meal type|cuisine|main ing|user id|recid|date, after a count record. */
	private static String publicList(String after) {
		StringBuilder sb = new StringBuilder();
		int n = 0;
		for (String[] r : recipes) {
			if (r[3].compareTo(after) <= 0)
				continue;
			String[] h = fields(r[4].split("~")[0], 9); // rcph|_id|gt_id|name|desc|summary|meal type|cuisine|main ing
			sb.append(String.join("|", "rcph", r[0], h[3], h[4], h[6], h[7], h[8], users.get(r[1])[4], r[2], r[3])).append('~');
			n++;
		}
		return "count|" + n + "~" + sb;
	}

	/**
	 * Where each field of a record that recipe_public_import reads comes from in the submitted row
	 * ("rcph|" and the table's columns, a null one as "null"); -1 is the community id, 0 an empty field:
	 * rcph|id|gt id|name|desc|summary|meal type|cuisine|main ing|yield no|yield per|servings|serving size|source,
	 * rcpi|name|recipe id|sort|qty|serving qty|serving size|notes|units, rcpd|recipe id|sort|text,
	 * nut|recipe id|the 18 values manage_nutrition takes, in its order.
	 */
	private static final Map<String, int[]> IMPORT = new HashMap<String, int[]>();
	static {
		IMPORT.put("rcph", new int[] { -1, 2, 3, 4, 5, 6, 7, 8, 0, 0, 9, 0, 26 });
		IMPORT.put("rcpi", new int[] { 6, -1, 4, 7, 8, 9, 13, 15 });
		IMPORT.put("rcpd", new int[] { -1, 4, 5 });
		IMPORT.put("nut", new int[] { -1, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 18, 16, 17, 19, 20, 21 });
	}

	/** One recipe: in the layout recipe_public_import reads with how=1 (to import), else a page to read. */
	private static String publicOne(Map<String, String> f) {
		String[] r = recipe(v(f, "pid"));
		if (r == null)
			return "";
		if (v(f, "how").equals("1")) { // the header carries the community id; each record ends in it, so none ends in empty fields
			StringBuilder sb = new StringBuilder();
			for (String rec : r[4].split("~")) {
				String[] p = fields(rec, 28);
				int[] at = IMPORT.get(p[0]);
				if (at == null)
					continue;
				sb.append(p[0]);
				for (int i : at)
					sb.append('|').append(i < 0 ? r[0] : i == 0 || p[i].equals("null") ? "" : p[i]);
				sb.append('|').append(r[0]).append('~');
			}
			return sb.toString();
		}
		StringBuilder sb = new StringBuilder("<html><body>");
		for (String rec : r[4].split("~")) {
			String[] p = fields(rec, 8);
			if (p[0].equals("rcph"))
				sb.append("<h2>").append(html(p[3])).append("</h2><p>").append(html(p[4])).append("</p>");
			else if (p[0].equals("rcpi"))
				sb.append("<li>").append(html(p[7])).append(' ').append(html(p[6])).append("</li>");
			else if (p[0].equals("rcpd"))
				sb.append("<p>").append(html(p[5])).append("</p>");
		}
		return sb.append("</body></html>").toString();
	}

	private static String html(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	// ---- products by barcode ----

	private static String product(Map<String, String> f) {
		String code = v(f, "barcode");
		String[] p = products.get(code);
		if (p == null)
			p = products.get(v(f, "barcode8"));
		if (p == null)
			return code + "|||||~";
		return code + "|" + p[0] + "|" + p[1] + (p[2].isEmpty() ? "" : "|" + p[2]) + "~";
	}

	private static String upcXml(String upc) {
		String[] p = products.get(upc);
		String x = p == null ? "<valid>false</valid>"
				: "<valid>true</valid><number>" + html(upc) + "</number><itemname>" + html(p[1]) + "</itemname><description>"
						+ html((p[0] + " " + p[1]).trim()) + "</description>";
		return "<?xml version=\"1.0\"?><output>" + x + "</output>";
	}
}
