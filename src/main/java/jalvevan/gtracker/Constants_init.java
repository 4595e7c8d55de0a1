/*
 * Holds the app's fixed reference data as static members: seed lists for shopping categories,
 * package and recipe units, recipe filters, meal types, to-do lists, condiment notes and starter
 * products, plus the tables that define user settings and the help text for each. Nothing here
 * runs, so other classes read these members directly and share one process-wide copy. Several
 * tables link to each other only by matching text or numbers: product rows name a category from
 * lcatString, condiment notes carry a group number keyed in lNotesGroupString, and every settings
 * row names one of the SC_ page strings. Arrays not marked final may be reassigned, and even final
 * arrays keep their elements writable, so any change made through them is seen by every reader.
 */
package jalvevan.gtracker;

/**
 * This will contain constants needed for various functions and methods
 *
 */
public class Constants_init {

	/**
	 * A static final int set from a literal is a compile-time constant, so the compiler copies the
	 * value 1 into every class that reads it, and changing it takes effect only after those
	 * classes are rebuilt as well.
	 */
	public static final int MD = 1;// MODE = Debug

	/**
	 * Multi-line dialog text built with \n breaks; the + joins of literals are folded at compile
	 * time into one constant string, and each doubled \n\n leaves a blank line between paragraphs.
	 */
	public static final String vPROKEY_INSTALLED = "Grocery-Tracker Pro Key \n" +
			"has been installed.\n\n" +
			"Thank you for supporting\n\n" +
			"Grocery-Tracker\n\n" +
			"Additional features unlocked!\n";

	/**
	 * Companion prompt to the text above in the same multi-line layout; like every static final
	 * String literal here, it is inlined into the classes that use it.
	 */
	public static final String PROKEY_MESSAGE = "Pro-Key now available\n" +
			"in the Play store.\n\n" +
			"To unlock additional features\n" +
			"and help support additional development, please install:\n\n" +
			"Grocery-Tracker ProKey\n";

	/**
	 * Shopping category names in alphabetical order. The trailing numbers mark array positions,
	 * and entries without a note follow the same count, so "Candy" is 5 and "Cleaning Products" is
	 * 8. Inserting or reordering an entry shifts every later position and changes what a stored
	 * position resolves to. Rows in productsString name categories by this exact text, for example
	 * "Meats / Seafood" at 21, so a label edited here no longer matches those rows.
	 */
	public static String[] lcatString = { "Baby Products", // 0
			"Baked Goods", // 1
			"Beer / Wine", // 2
			"Beverages", // 3
			"Bread / Bakery", // 4
			"Candy", "Canned Goods & Soups", // 6
			"Cereal / Breakfast", // 7
			"Cleaning Products", "Condiments", // 9
			"Cookies / Crackers", // 10
			"Dairy, Eggs & Cheese", // 11
			"Deli", // 12
			"Deli Case", // 13
			"Express Items", // 14
			"Frozen Foods", // 15
			"Fruits / Vegetables", // 16
			"Health Foods", // 17
			"International & Ethnic", // 18
			"Juices", // 19
			"Kosher", // 20
			"Meats / Seafood", // 21
			"Other", // 22
			"Paper Goods", // 23
			"Personal Care", // 24
			"Pet Products", // 25
			"Pharmacy/Medicine", // 26
			"Rice / Pasta", // 27
			"School / Office Supplies", // 28
			"Snacks", // 29
			"Spices / Baking", // 30
			"Spirits", // 31
			"Tobacco" }; // 32

	// Package units
	public static String[] pkgString = { "", "bag", "bottle",
			"box", "bundle", "can", "canister", "carton", "case", // 8
			"centimeter", // 9
			"container", "cup", "dozen", "each", "foot", "g", // 15
			"gallon", "gram", "inch", "jar", // 19
			"k", "kilogram", // 21
			"liter", // 22
			"meter", // 23
			"ml", // 24
			"milliliter", // 25
			"millimeter", // 26
			"ounce", // 27
			"pack", // 28
			"pint", // 29
			"pound", // 30
			"quart", // 31
			"set", // 32
			"yard", // 33
			"oz", // 34
			"lb", // 35
			"ft", // 36
			"6 pack", // 37
			"12 pack", // 38
			"ml", // 39
			"mm" // 40
	};

	/**
	 * Meal-type filter for recipes, opening with "Any" at 0 like the two lists below; the notes
	 * give each position, so lrecipeMtype[4] is "Dinner". The numbers in lmenuMeals are not these
	 * positions: Dinner is 4 here but carries "6" there.
	 */
	public static String[] lrecipeMtype = { "Any", // 0
			"Appetizer", // 1
			"Breakfast", // 2
			"Dessert", // 3
			"Dinner", // 4
			"Lunch", // 5
			"Snack", // 6
			"Soups-Stews", // 7
			"Salads", // 8
			"Sauces" }; // 9

	/**
	 * Cuisine filter in the same shape as lrecipeMtype: "Any" first, then seven cuisines in
	 * alphabetical order, at positions 0 to 7.
	 */
	public static String[] lrecipeCuisine = { "Any", // 0
			"American", // 1
			"Asian", // 2
			"French", // 3
			"Italian", // 4
			"Mediterranean", // 5
			"Mexican", // 6
			"Vegetarian" }; // 7

	/**
	 * Main-ingredient filter, again opening with "Any" at 0, with positions 0 to 9, so "Fish" is
	 * 5. Unlike the lists above, the entries after "Any" are not alphabetical, so code that relies
	 * on position must keep this exact order.
	 */
	public static String[] llrecipMaining = { "Any", // 0
			"Chicken", // 1
			"Turkey", // 2
			"Beef", // 3
			"Pork", // 4
			"Fish", // 5
			"Shellfish", // 6
			"Egg + Cheese", // 7
			"Other Meats", // 8
			"Fruits" }; // 9

	// Recipe ingredient units
	public static String[] lrecipeUnits = { "", "tsp.", "Tbsp.", "oz.", "cup", "pkg", "pt.", "qt.", "gal.", "lb.",
			"dash", "pinch", "g.", "mg.", "ml.", "liter" };

	// Meal plans: meal name and its meal type code
	public static String[][] lmenuMeals = { { "Breakfast", "2" }, { "Lunch", "4" }, { "Appetizer", "5" },
			{ "Dinner", "6" }, { "Dessert", "8" }, { "Snack", "9" } };

	// Initialization of predefined ToDo lists array
	// structure: type, name, code
	public static String[][] ltodoString = {

	{ "LISTS", "My First List", "LIST" }, { "LISTS", "Any List", "LIST" }, { "CAT", "General", "GEN" },
			{ "CAT", "Birthdays", "BDAY" }, { "CAT", "Daily Activities", "DAILY" },
			{ "CAT", "Shopping Cards", "SCARD" }, { "CAT", "Contacts", "CONTACT" },
			{ "CAT", "Business Contacts", "BCONTACT" }

	};

	/**
	 * Heading paired with the four choices below. It is static but not final, so unlike the
	 * constants it is not inlined and can be reassigned at run time.
	 */
	public static String GF_TITLE = "Gluten/Lactose Free";

	/**
	 * Labels for the diet choice, in the same order as the second column of GF_DEFAULTS. Position
	 * 2, "Lactose Free", therefore finds its short code at GF_DEFAULTS[2][0], which is "L".
	 */
	public static String[] GF_OPTIONS = { "None", "Gluten Free", "Lactose Free", "Gluten & Lactose Free" };

	/**
	 * Each row pairs a short code with its label. The combined choice is coded by joining the two
	 * single letters, "G" and "L", into "GL". The final modifier fixes only the outer reference,
	 * so the row arrays can still be overwritten element by element.
	 */
	public static final String[][] GF_DEFAULTS = { { "", "None" }, { "G", "Gluten Free" }, { "L", "Lactose Free" },
			{ "GL", "Gluten & Lactose Free" } };

	/**
	 * Preset note entries, each holding an item name, a kind and a group number stored as text.
	 * The kind column is "Condiment" in every row. The group number is the key into
	 * lNotesGroupString, so "Salsa" with "4" falls under "Mexican". Names repeat across groups
	 * ("Onions" is in 1, 2 and 3; "Jalapenos" in 2 and 4), so an item is identified by name
	 * together with group, not by name alone. The comma after the last row is legal in a Java
	 * array initializer and adds no element.
	 */
	public static String[][] lNotesString = {
			// Group Burger
			{ "Ketchup", "Condiment", "1" },
			{ "Mustard", "Condiment", "1" },
			{ "Cheese", "Condiment", "1" },
			{ "Ketchup, Mustard", "Condiment", "1" },
			{ "Mayonnaise", "Condiment", "1" },
			{ "Onions", "Condiment", "1" },
			{ "Pickles", "Condiment", "1" },
			{ "Lettuce", "Condiment", "1" },
			{ "Tomatoes", "Condiment", "1" },

			// group subs
			{ "Avocado", "Condiment", "2" },
			{ "Bacon", "Condiment", "2" },
			{ "Cheese-American", "Condiment", "2" },
			{ "Cheese-Swiss", "Condiment", "2" },
			{ "Cheese-Provolone", "Condiment", "2" },
			{ "Cheese-Cheddar", "Condiment", "2" },
			{ "Cheese-Pepperjack", "Condiment", "2" },
			{ "Cucumbers", "Condiment", "2" },
			{ "Lettuce", "Condiment", "2" },
			{ "Spinach", "Condiment", "2" },
			{ "Tomatoes", "Condiment", "2" },
			{ "Peppers-Green bell", "Condiment", "2" },
			{ "Peppers-Banana", "Condiment", "2" },
			{ "Olives", "Condiment", "2" },
			{ "Pickles", "Condiment", "2" },
			{ "Onions", "Condiment", "2" },
			{ "Jalapenos", "Condiment", "2" },
			{ "Shredded Carrots", "Condiment", "2" },
			{ "Chipotle Southwest", "Condiment", "2" },
			{ "Fat Free Honey Mustard", "Condiment", "2" },
			{ "Fat Free Sweet Onion", "Condiment", "2" },
			{ "Mayonnaise", "Condiment", "2" },
			{ "Mayonnaise-Light", "Condiment", "2" },
			{ "Mustard", "Condiment", "2" },
			{ "Olive Oil Blend", "Condiment", "2" },
			{ "Olive Oil", "Condiment", "2" },
			{ "Vinegar", "Condiment", "2" },

			// group Pizza
			{ "Pepperoni", "Condiment", "3" },
			{ "Sausage", "Condiment", "3" },
			{ "Extra Cheese", "Condiment", "3" },
			{ "Mushrooms", "Condiment", "3" },
			{ "Green Peppers", "Condiment", "3" },
			{ "Onions", "Condiment", "3" },
			// Group Mexican
			{ "Sour Cream", "Condiment", "4" },
			{ "Salsa", "Condiment", "4" },
			{ "Guacamole", "Condiment", "4" },
			{ "Hot Sauce", "Condiment", "4" },
			{ "Mild Sauce", "Condiment", "4" },
			{ "Jalapenos", "Condiment", "4" },
			// Group Chinese
			{ "Sweet and Sour Sauce", "Condiment", "5" },
			{ "Hot Mustard", "Condiment", "5" },
			{ "Soy Sauce", "Condiment", "5" },
			// Group Coffee
			{ "Cream", "Condiment", "6" },
			{ "Half & Half", "Condiment", "6" },
			{ "Sugar", "Condiment", "6" },
			{ "Sweet & Low", "Condiment", "6" },
			// group misc
			{ "Salt", "Condiment", "7" },
			{ "Pepper", "Condiment", "7" },
			{ "Barbecue Sauce", "Condiment", "7" },
			{ "Honey Mustard", "Condiment", "7" },
			{ "Tartar Sauce", "Condiment", "7" },
	};

	// Notes group number and name
	public static String[][] lNotesGroupString = { { "1", "Burgers" }, { "2", "Subs" }, { "3", "Pizza" },
			{ "4", "Mexican" }, { "5", "Chinese" }, { "6", "Coffee" }, { "7", "Misc" } };

	/**
	 * Page labels for the settings screens. Every row of the three settings tables uses one of
	 * these constants as its fifth column, so grouping rows by page depends on these exact
	 * strings.
	 */
	public static final String SC_GENERAL = "General Settings";
	/**
	 * Page for display-wide options such as colours, fonts, currency and weight symbols, and the
	 * tax rate; its rows carry update code "101201".
	 */
	public static final String SC_GENERAL_DISPLAY = "General Display Settings";
	/**
	 * Every row on this page, base or Pro, carries update code "100101".
	 */
	public static final String SC_SHOP_TAB = "Shop Tab Settings";
	/**
	 * Only one row uses this page, the base row for capitalizing product entry, with code
	 * "100801".
	 */
	public static final String SC_PRODUCT_ENTRY = "Product Entry Settings";
	/**
	 * Shared by base, Pro and business rows, all with code "100301".
	 */
	public static final String SC_INVENTORY = "Inventory Settings";
	/**
	 * Rows for this page carry code "100601".
	 */
	public static final String SC_WEEK_MENU = "Weekly Menus/Recipe Settings";
	/**
	 * Rows for this page carry code "101101".
	 */
	public static final String SC_ADVANCED_MODE = "Novice / Advanced Settings";

	/**
	 * Base settings table, one six-string row per setting in the column order named below;
	 * settingsStringPro and settingsStringBus further down use the same layout. The type column
	 * holds only "C" or "M" in all three tables. Each page constant pairs with a single update
	 * code, so every SC_GENERAL row carries "101501", and a new row should copy the code of its
	 * page. The default column varies by row: "N" or "V" for most "C" rows, numbers such as "7" or
	 * "9.9" for some "M" rows, and empty for others.
	 */
	public static final String[][] settingsString = {
			// default / type / name / description / category / update code

			// SC_SHOP_TAB page
			{ "N", "C",
					"Display Item Notes",
					"When selected, notes will be displayed under products in the shopping list.",
					SC_SHOP_TAB, "100101" },
			{ "N", "C",
					"Display Prices",
					"Configures Shop screens to display product prices under products.",
					SC_SHOP_TAB, "100101" },
			{ "N", "C",
					"Display Price Pop-up on Checked",
					"Configures system to pop up a window to enter pricing data when an item is checked off in the Shopping list.",
					SC_SHOP_TAB, "100101" },
			{ "N", "C",
					"Display Unit Pricing",
					"Configures system to display unit pricing in the Shop Pop-Up screen.",
					SC_SHOP_TAB, "100101" },
			{ "N", "C",
					"Keep Shop screen awake",
					"Configures system to keep the Shop screens awake.",
					SC_SHOP_TAB, "100101" },
			{ "V", "C",
					"Disable Swipe Motion",
					"Disables swipe to change screens.",
					SC_SHOP_TAB, "100101" },
			{ "0", "M",
					"Display List in Notification Bar",
					"Displays shoppinglist in Notification Bar",
					SC_SHOP_TAB, "100101" },
			{ "2", "M",
					"Display Checked Products",
					"Configures action to take when products are checked off in the Shop screen.  You can set then to Show, Hide or move to the bottom of the screen.",
					SC_SHOP_TAB, "100101" },

			// SC_INVENTORY page
			{ "N", "C",
					"Inventory Display Categories",
					"Configures Inventory screen to automatically display Category headers when screen is first entered.",
					SC_INVENTORY, "100301" },
			{ "N", "C",
					"Inventory Deduct Without Pause",
					"Configures system to automatically deduct products without prompting user when product is tapped in the Inventory screen.",
					SC_INVENTORY, "100301" },
			{ "N", "C",
					"Inventory Display Reorder",
					"Display reorder value next to quantity.",
					SC_INVENTORY, "100301" },
			{ "N", "C",
					"Tap Quantity to deduct from Inventory",
					"Configures row action when tapped.  If checked, only tapping quantity updates items.",
					SC_INVENTORY, "100301" },
			{ "7", "M",
					"Inventory Expire Warning",
					"Configures system to warn you when Inventory items are going to expire.  When configured, each time you enter the Inventory screen you will be warned how many products are going to expire within the time frame that you have configured.",
					SC_INVENTORY, "100301" },
			{ "V", "C",
					"Add items to Any Store.",
					"Set for 'Any Store', unset for current shopping list.",
					SC_INVENTORY, "100301" },

			// SC_WEEK_MENU page
			{ "N", "C",
					"Keep Recipe screen awake",
					"Configures system to keep the Recipe screen awake.",
					SC_WEEK_MENU, "100601" },
			{ "N", "C",
					"Disable Inventory reduction",
					"Disables auto-reduction of Inventory when you check off a Recipe ingredient.",
					SC_WEEK_MENU, "100601" },

			// SC_PRODUCT_ENTRY page
			{ "0", "M",
					"Set Caps for Product entry",
					"Configures system to automatically capitalize first letter in each word typed.",
					SC_PRODUCT_ENTRY, "100801" },

			// SC_ADVANCED_MODE PAGE
			{ "V", "C",
					"Hide lines in lists.",
					"Configures system to display or not display lines in lists.  Not used with Classic Interface",
					SC_ADVANCED_MODE, "101101" },
			{ "0", "M",
					"Interface Settings",
					"Configures system for main interface.",
					SC_ADVANCED_MODE, "101101" },
			{ "N", "C",
					"Turn Setting Descriptions off",
					"Configures settings to display or not display descriptions below setting.",
					SC_ADVANCED_MODE, "101101" },

			// SC_GENERAL_DISPLAY page
			{ "N", "C",
					"Disable Automatic Money Format",
					"Disable automatic decimal format in Money fields.",
					SC_GENERAL_DISPLAY, "101201" },
			{ "0", "M",
					"Display Equivalent Products",
					"Configures how to display equivalent products.",
					SC_GENERAL_DISPLAY, "101201" },
			{ "N", "C",
					"Dismiss Initial Help",
					"Configures system to dismiss the initial help screen.",
					SC_GENERAL_DISPLAY, "101201" },
			{ "N", "C",
					"Display Name, Brand",
					"Configures the display of products to alphabetize in either Name/Brand or Brand/Name order.",
					SC_GENERAL_DISPLAY, "101201" },
			{ "V", "C",
					"Ignore case in lists",
					"When selected, case will be ignored when sorting lists by name.",
					SC_GENERAL_DISPLAY, "101201" },
			{ "0", "M",
					"Lock Main Screen Orientation",
					"This option locks primary screens orientation.",
					SC_GENERAL_DISPLAY, "101201" },
			{ "0", "M",
					"Set Default Tax Rate",
					"Configures default tax rate for products.",
					SC_GENERAL_DISPLAY, "101201" },
			{ "", "M",
					"More Details",
					"Configures the level of details presented in both the Product and Shop Pop-up screens.",
					SC_GENERAL_DISPLAY, "101201" },
			{ "", "M",
					"Set Colors",
					"Configure screen colors.",
					SC_GENERAL_DISPLAY, "101201" },
			{ "N", "M",
					"Set Font Size",
					"Configures the font size of list items.",
					SC_GENERAL_DISPLAY, "101201" },
			{ "9.9", "M",
					"Set Quantity Display Size",
					"Set width of quantity display",
					SC_GENERAL_DISPLAY, "101201" },
			{ "", "M",
					"Set Symbol for Currency",
					"Configures the Currency display symbol.",
					SC_GENERAL_DISPLAY, "101201" },
			{ "", "M",
					"Set Symbol for Weight",
					"Configures the Weight display symbol.",
					SC_GENERAL_DISPLAY, "101201" },

			// SC_GENERAL page
			{ "N", "C",
					"Include Public Database in Search",
					"Configures access to a public database for additional product look up.  Please note that descriptions are user entered and we have no control over what they are.",
					SC_GENERAL, "101501" },
			{ "V", "C",
					"Include User Database in Search",
					"Configures access to other user added records for additional product look ups.  Please note that descriptions are user entered and we have no control over what they are.",
					SC_GENERAL, "101501" },
			{ "M", "C",
					"Reset Hints to display",
					"Configures system to reset hints so that initial help requests in screens display pop-up hint on what that screen does.",
					SC_GENERAL, "101501" },
			{ "V", "C",
					"Allow System Messages from GTracker",
					"When set, notification of new system messages will be displayed.",
					SC_GENERAL, "101501" },
			{ "V", "C",
					"Send New Products To GTracker",
					"Configures system to send products that you enter descriptions for when the Bar-Code product search did not retrieve data.",
					SC_GENERAL, "101501" },
			{ "", "M",
					"Set Import Polling",
					"Configures Import Polling interval.  When set, the system will automatically look for data new shared shopping lists, and if found, notify you.",
					SC_GENERAL, "101501" },
			{ "0", "M",
					"Use External Scanner",
					"Configures system to use other Android scanners to scan in the bar code.  When selected, you will be prompted with a list of other apps that can provide this service.",
					SC_GENERAL, "101501" },
			{ "V", "C",
					"Vibrate on key press",
					"Configures system to vibrate phone when making list selections.",
					SC_GENERAL, "101501" },

	};

	// Settings available with the Pro key
	public static final String[][] settingsStringPro = {
			// SC_SHOP_TAB page
			{ "N", "C",
					"Allow Zero as quantity.",
					"This option allows you to enter a 0 as the quantity.  This can be usefull as a placeholder in your shopping list.",
					SC_SHOP_TAB, "100101" },
			{ "0", "M",
					"Display Checked Products Color",
					"Configures color of checked products, or crossoff if selected.",
					SC_SHOP_TAB, "100101" },
			{ "N", "C",
					"Display Search when Shop screen opens.",
					"Configures system to display search bar when screen opens.",
					SC_SHOP_TAB, "100101" },
			{ "N", "C",
					"Hide postponed items on start.",
					"Configures system to hide postponed items when system starts.",
					SC_SHOP_TAB, "100101" },
			{ "N", "C",
					"Save shop screen when exit.",
					"Save the shop screen mode when exiting and restart in same.",
					SC_SHOP_TAB, "100101" },

			// SC_INVENTORY page
			{ "V", "C",
					"Display Location Below Name",
					"Set to place location name below product name.",
					SC_INVENTORY, "100301" },

			// SC_WEEK_MENU page
			{ "0", "M",
					"Weekly Menu Start Day",
					"Set day for Weekly Menus to start on.",
					SC_WEEK_MENU, "100601" },
			{ "N", "C",
					"Weekly Menu Add style",
					"Display Calendar when checked, days when not.",
					SC_WEEK_MENU, "100601" },
			{ "N", "C",
					"Display Ingredients",
					"Display Recipe Ingredients in Recipe Screen.",
					SC_WEEK_MENU, "100601" },

			// SC_ADVANCED_MODE PAGE
			{ "N", "C",
					"Interface Buttons",
					"Configures system to display or not display button outlines.",
					SC_ADVANCED_MODE, "101101" },
			{ "0", "M",
					"Set Startup Screen",
					"Configures system start in selected screen.",
					SC_ADVANCED_MODE, "101101" },

			// SC_GENERAL_DISPLAY page
			{ "N", "C",
					"Clear Search on Tap",
					"Configures system to clear the Search box when product selected.",
					SC_GENERAL_DISPLAY, "101201" },
			{ "N", "C",
					"Display Nutrition Data",
					"When selected, nutrition data entry and display will be enabled.",
					SC_GENERAL_DISPLAY, "101201" },
			{ "N", "C",
					"Display Picture Toolbar",
					"Display Picture Tools.",
					SC_GENERAL_DISPLAY, "101201" },
			{ "N", "C",
					"Display Pictures",
					"Display pictures when found.",
					SC_GENERAL_DISPLAY, "101201" },
			{ "2", "M",
					"Display Pictures Size",
					"Set picture size for lists.",
					SC_GENERAL_DISPLAY, "101201" },
			{ "V", "C",
					"Display Scroll Bars",
					"Display Scroll Bars when objects scroll.",
					SC_GENERAL_DISPLAY, "101201" },
			{ "0", "M",
					"Display Toolbars",
					"Automatically display toolbars when screen opens.",
					SC_GENERAL_DISPLAY, "101201" },
			{ "0", "M",
					"Display Toolbars on Search",
					"Configures system to display top and bottom toolbars when the Search Toolbar is displayed.",
					SC_GENERAL_DISPLAY, "101201" },
			{ "N", "C",
					"Enable Smart-Tap",
					"In the Shop screen:\n--tapping on Quantity/Checkbox invokes the price pop-up, tapping on the name checks it off.\n\nIn the Inventory screen:\n--tapping on the Quantity pops up the Quantity selector, tapping on name deducts 1.",
					SC_GENERAL_DISPLAY, "101201" },
			{ "V", "C",
					"Allow System to maintain Price Book",
					"When set, Price Book prices will be updated if saved price is lower.",
					SC_GENERAL_DISPLAY, "101201" },
			{ "V", "C",
					"Set Message Size to Big",
					"Configures system to display Big messages if set, or normal if not set.",
					SC_GENERAL_DISPLAY, "101201" },
			{ "", "M",
					"Setup Tabs",
					"Setup top Tabs for Advanced Tabbed Interface.",
					SC_GENERAL_DISPLAY, "101201" },
			{ "", "M",
					"Setup Toolbar",
					"Setup Toolbar display.",
					SC_GENERAL_DISPLAY, "101201" },
			{ "V", "C",
					"Show splash screen at startup",
					"Configures system to display the splash screen when app is first launched.",
					SC_GENERAL_DISPLAY, "101201" },

			// SC_GENERAL page
			{ "", "M",
					"Automatic Backup Settings",
					"Configures system to automatically backup database!",
					SC_GENERAL, "101501" },
			{ "", "C",
					"Automatic Backup to Email",
					"Configures system to backup database to email!",
					SC_GENERAL, "101501" },
			{ "", "M",
					"Set Polling for Shopping Mode",
					"Configures Shopping Mode list syncing interval.",
					SC_GENERAL, "101501" }
	};

	// Business settings
	public static final String[][] settingsStringBus = {
			{ "N", "C",
					"Physical Inventory Display ",
					"Configure for Inventory Maintenance.",
					SC_INVENTORY, "100301" }
	};

	/**
	 * Holds an identifier-like value, "NOTIFY_WAIT", rather than prose like the D_ strings below.
	 * As a compile-time constant, it is inlined wherever it is read.
	 */
	public static final String C_IMPORT_POLL = "NOTIFY_WAIT";

	/**
	 * Help text for individual settings. This one is the same text as the description of the
	 * "Ignore case in lists" row, but the two are separate literals in the source, so editing one
	 * leaves the other unchanged.
	 */
	public static final String D_IGNORECASE = "When selected, case will be ignored when sorting lists by name.";

	/**
	 * Matches the description of the Pro row "Display Nutrition Data".
	 */
	public static final String D_NUTRITION = "When selected, nutrition data entry and display will be enabled.";
	/**
	 * Same text as the "Include Public Database in Search" row; the two literals must be edited
	 * together to stay in step.
	 */
	public static final String D_INC_PUBLIC_DB = "Configures access to a public database for additional product look up.  Please note that descriptions are user entered and we have no control over what they are.";
	/**
	 * Matches "Include User Database in Search" and differs from D_INC_PUBLIC_DB only in its first
	 * sentence.
	 */
	public static final String D_INC_USER_DB = "Configures access to other user added records for additional product look ups.  Please note that descriptions are user entered and we have no control over what they are.";
	/**
	 * Matches the general-page row about sending new products whose bar-code search returned
	 * nothing.
	 */
	public static final String D_SEND_TO_GT = "Configures system to send products that you enter descriptions for when the Bar-Code product search did not retrieve data.";
	/**
	 * Matches the general-page row about system messages.
	 */
	public static final String D_SYS_MESSAGES = "When set, notification of new system messages will be displayed.";

	/**
	 * Matches "Set Font Size", whose default column is "N" although its type is "M".
	 */
	public static final String D_SET_FONT = "Configures the font size of list items.";
	/**
	 * Matches "Set Quantity Display Size", the row whose default is "9.9".
	 */
	public static final String D_QTYSIZE = "Set width of quantity display";
	/**
	 * Matches the Pro row "Display Scroll Bars".
	 */
	public static final String D_DISPLAYSCROLLBAR = "Display Scroll Bars when objects scroll.";
	/**
	 * Matches "Set Colors", a row with an empty default.
	 */
	public static final String D_SET_COLORS = "Configure screen colors.";

	/**
	 * Matches "Interface Settings" on the advanced page, default "0".
	 */
	public static final String D_INTERFACE = "Configures system for main interface.";
	/**
	 * Matches the Pro row "Interface Buttons".
	 */
	public static final String D_INTERFACE_BUTTONS = "Configures system to display or not display button outlines.";
	/**
	 * Matches "Hide lines in lists."; the sentence about the Classic Interface is part of the text
	 * only and is not a rule enforced here.
	 */
	public static final String D_INTERFACE_LINES = "Configures system to display or not display lines in lists.  Not used with Classic Interface";
	public static final String D_TABBED_INTERFACE = "Configures system to use Tabbed interface or List interface.";
	/**
	 * Matches "Vibrate on key press" on the general page.
	 */
	public static final String D_VIBRATE = "Configures system to vibrate phone when making list selections.";

	/**
	 * Matches "Turn Setting Descriptions off" on the advanced page.
	 */
	public static final String D_SETTING_DESCRIPT = "Configures settings to display or not display descriptions below setting.";

	/**
	 * Matches "Use External Scanner", whose default is "0".
	 */
	public static final String D_EXT_SCANNER = "Configures system to use other Android scanners to scan in the bar code.  When selected, you will be prompted with a list of other apps that can provide this service.";

	/**
	 * Matches "Set Default Tax Rate", default "0".
	 */
	public static final String D_DEFAULT_TAX = "Configures default tax rate for products.";
	/**
	 * Matches "More Details", which has an empty default.
	 */
	public static final String D_MORE_DETAILS = "Configures the level of details presented in both the Product and Shop Pop-up screens.";

	/**
	 * Matches "Display Prices" on the shop page.
	 */
	public static final String D_DISPLAY_PRICES = "Configures Shop screens to display product prices under products.";
	/**
	 * Matches the Pro row "Set Message Size to Big".
	 */
	public static final String D_MESSAGE_SIZE = "Configures system to display Big messages if set, or normal if not set.";

	/**
	 * Together with the next two, matches the three Pro picture rows (toolbar, display and size);
	 * the size row defaults to "2".
	 */
	public static final String D_PICTUREBAR = "Display Picture Tools.";
	public static final String D_DISPLAYPICTURE = "Display pictures when found.";
	public static final String D_DISPLAYPICTURESIZE = "Set picture size for lists.";

	/**
	 * Matches "Display List in Notification Bar", default "0".
	 */
	public static final String D_DISPLAYLIST = "Displays shoppinglist in Notification Bar";
	/**
	 * Matches "Display Equivalent Products".
	 */
	public static final String D_DISPLAYEQUIV = "Configures how to display equivalent products.";
	/**
	 * Built from five joined literals. The result equals the "Enable Smart-Tap" description in
	 * settingsStringPro, which writes the same text as a single literal with \n escapes.
	 */
	public static final String D_SMARTTAP = "In the Shop screen:\n" +
			"--tapping on Quantity/Checkbox invokes the price pop-up, tapping on the name checks it off.\n" +
			"\n" +
			"In the Inventory screen:\n" +
			"--tapping on the Quantity pops up the Quantity selector, tapping on name deducts 1.";

	/**
	 * Matches the Pro row "Display Toolbars", default "0".
	 */
	public static final String D_DISPLAY_TOOLBAR = "Automatically display toolbars when screen opens.";
	/**
	 * Matches the Pro row "Display Search when Shop screen opens.".
	 */
	public static final String D_SHOPSEARCH = "Configures system to display search bar when screen opens.";
	/**
	 * Matches "Clear Search on Tap".
	 */
	public static final String D_SEARCHCLEAR = "Configures system to clear the Search box when product selected.";
	/**
	 * Matches "Display Toolbars on Search".
	 */
	public static final String D_SEARCHTOOLBAR = "Configures system to display top and bottom toolbars when the Search Toolbar is displayed.";
	/**
	 * Matches "Hide postponed items on start.".
	 */
	public static final String D_POSTPONE = "Configures system to hide postponed items when system starts.";
	/**
	 * Matches "Save shop screen when exit.".
	 */
	public static final String D_SHOPSTART = "Save the shop screen mode when exiting and restart in same.";
	/**
	 * Matches "Set Startup Screen" on the advanced page.
	 */
	public static final String D_STARTTAB = "Configures system start in selected screen.";
	/**
	 * Matches "Lock Main Screen Orientation".
	 */
	public static final String D_ORIENTATION = "This option locks primary screens orientation.";

	/**
	 * Matches the Pro "Setup Toolbar" row, which like "Setup Tabs" has an empty default.
	 */
	public static final String D_SETUP_TOOLBAR =  "Setup Toolbar display.";
	/**
	 * Pairs with the Pro "Setup Tabs" row.
	 */
	public static final String D_SETUP_TABS = "Setup top Tabs for Advanced Tabbed Interface.";

	/**
	 * Matches "Display Checked Products Color", a Pro row on the shop page.
	 */
	public static final String D_CHECKOFF = "Configures color of checked products, or crossoff if selected.";
	/**
	 * Describes a tap rule for checkboxes; its wording differs from D_INV_CLICK_QTY_ONLY only in
	 * its last sentence, so the two are easy to confuse.
	 */
	public static final String D_CLICK_CHECKBOX = "Configures row action when tapped.  If checked, only checkbox checks items.";

	/**
	 * Matches the Pro row "Allow Zero as quantity.".
	 */
	public static final String D_SHOPZERO = "This option allows you to enter a 0 as the quantity.  This can be usefull as a placeholder in your shopping list.";
	/**
	 * Together with the next line, matches the two base rows on the weekly menu page.
	 */
	public static final String D_RECIPE_AWAKE = "Configures system to keep the Recipe screen awake.";
	public static final String D_RECIPE_NO_DEDUCT = "Disables auto-reduction of Inventory when you check off a Recipe ingredient.";

	/**
	 * Shop-page help text; each of these lines matches one base SC_SHOP_TAB row, for example
	 * D_NOSWIPE for "Disable Swipe Motion", default "V".
	 */
	public static final String D_SHOP_AWAKE = "Configures system to keep the Shop screens awake.";
	public static final String D_NOSWIPE = "Disables swipe to change screens.";
	/**
	 * Matches "Display Checked Products", whose default is "2".
	 */
	public static final String D_DISPLAY_CHECKED = "Configures action to take when products are checked off in the Shop screen.  You can set then to Show, Hide or move to the bottom of the screen.";
	public static final String D_PRICE_POPUP = "Configures system to pop up a window to enter pricing data when an item is checked off in the Shopping list.";
	public static final String D_DISPLAY_UNITP = "Configures system to display unit pricing in the Shop Pop-Up screen.";
	/**
	 * Matches the Pro row "Allow System to maintain Price Book".
	 */
	public static final String D_PRICEBOOK = "When set, Price Book prices will be updated if saved price is lower.";

	/**
	 * Matches "Display Name, Brand".
	 */
	public static final String D_NAME_BRAND = "Configures the display of products to alphabetize in either Name/Brand or Brand/Name order.";

	/**
	 * Names the Shop screen, while D_INV_DISPLAY_CAT below names the Inventory screen; the base
	 * row "Inventory Display Categories" uses the latter text.
	 */
	public static final String D_DISPLAY_CAT = "Configures Shop screen to automatically display Category headers when screen is first entered.";
	/**
	 * Matches "Display Item Notes", the first base row.
	 */
	public static final String D_DISPLAY_NOTES = "When selected, notes will be displayed under products in the shopping list.";

	/**
	 * Matches the Pro row "Display Ingredients".
	 */
	public static final String D_RECIPE_INGREDIENTS = "Display Recipe Ingredients in Recipe Screen.";
	/**
	 * Matches "Reset Hints to display", the only "C" row whose default is "M".
	 */
	public static final String D_RESET_HINTS = "Configures system to reset hints so that initial help requests in screens display pop-up hint on what that screen does.";

	/**
	 * Together with the next line, matches the two symbol rows on the display page, both with
	 * empty defaults.
	 */
	public static final String D_CURRENCY_SYMBOL = "Configures the Currency display symbol.";
	public static final String D_WEIGHT_SYMBOL = "Configures the Weight display symbol.";

	/**
	 * Inventory help text. Each line from here to D_INV_LOCATION matches an SC_INVENTORY row in
	 * the base or Pro table, for example D_INV_LOCATION for the Pro row "Display Location Below
	 * Name".
	 */
	public static final String D_INV_ADD_ANYSTORE = "Set for 'Any Store', unset for current shopping list.";
	public static final String D_INV_DEDUCT = "Configures system to automatically deduct products without prompting user when product is tapped in the Inventory screen.";
	public static final String D_INV_CLICK_QTY_ONLY = "Configures row action when tapped.  If checked, only tapping quantity updates items.";
	public static final String D_INV_DISPLAY_CAT = "Configures Inventory screen to automatically display Category headers when screen is first entered.";
	public static final String D_INV_DISPLAY_REORD = "Display reorder value next to quantity.";
	/**
	 * Matches "Inventory Expire Warning", whose default "7" is a number rather than "N" or "V".
	 */
	public static final String D_INV_EXPIRE_WARN = "Configures system to warn you when Inventory items are going to expire.  When configured, each time you enter the Inventory screen you will be warned how many products are going to expire within the time frame that you have configured.";
	public static final String D_INV_LOCATION = "Set to place location name below product name.";

	/**
	 * Matches the single business row. That row's name, "Physical Inventory Display ", ends with a
	 * space, so an exact lookup by name must include it.
	 */
	public static final String D_INV_TRUE = "Configure for Inventory Maintenance.";
	/**
	 * Together with the next line, matches the two backup rows in the Pro table; the email row is
	 * a "C" row with an empty default.
	 */
	public static final String D_AUTO_BACKUP = "Configures system to automatically backup database!";
	public static final String D_AUTO_BACKUP_EMAIL = "Configures system to backup database to email!";
	/**
	 * Together with the next line, matches the Pro rows "Weekly Menu Start Day" and "Weekly Menu
	 * Add style".
	 */
	public static final String D_MENU_STARTD = "Set day for Weekly Menus to start on.";
	public static final String D_MENU_STARTSTYLE = "Display Calendar when checked, days when not.";

	/**
	 * Matches "Set Import Polling" in the base table, a row with an empty default.
	 */
	public static final String D_SET_POLLING = "Configures Import Polling interval.  When set, the system will automatically look for data new shared shopping lists, and if found, notify you.";
	/**
	 * Matches the Pro row "Set Polling for Shopping Mode".
	 */
	public static final String D_SET_SHOP_POLLING = "Configures Shopping Mode list syncing interval.";

	/**
	 * Matches "Dismiss Initial Help" on the display page.
	 */
	public static final String D_DISMISS_HELP = "Configures system to dismiss the initial help screen.";

	public static final String D_DEBUG_ON = "When selected, debuggin mode will be enabled.";

	/**
	 * Matches "Show splash screen at startup", default "V".
	 */
	public static final String D_SHOW_SPLASH = "Configures system to display the splash screen when app is first launched.";

	/**
	 * Matches "Disable Automatic Money Format".
	 */
	public static final String D_MONEY_INPUT = "Disable automatic decimal format in Money fields.";

	/**
	 * Matches "Set Caps for Product entry", the only row on the product entry page.
	 */
	public static final String D_PROD_SET_CAPS = "Configures system to automatically capitalize first letter in each word typed.";

	/**
	 * Starter products as name and category pairs, alphabetical by name, with positions noted 0 to
	 * 58 (59 rows). Each category is text found in lcatString; the four used are "Fruits /
	 * Vegetables" (16), "Meats / Seafood" (21), "Bread / Bakery" (4) and "Dairy, Eggs & Cheese"
	 * (11). The link is by exact text, so renaming one side without the other leaves them
	 * unmatched.
	 */
	public static String[][] productsString = { { "Apples", "Fruits / Vegetables" }, // 0
			{ "Asparagus", "Fruits / Vegetables" }, // 1
			{ "Baking Potatoes", "Fruits / Vegetables" }, // 2
			{ "Bananas", "Fruits / Vegetables" }, // 3
			{ "Beef", "Meats / Seafood" }, // 4
			{ "Blackberries", "Fruits / Vegetables" }, // 5
			{ "Blueberries", "Fruits / Vegetables" }, // 6
			{ "Bread", "Bread / Bakery" }, // 7
			{ "Broccoli", "Fruits / Vegetables" }, // 8
			{ "Butter", "Dairy, Eggs & Cheese" }, // 9
			{ "Cabbage", "Fruits / Vegetables" }, // 10
			{ "Cantaloupe", "Fruits / Vegetables" }, // 11
			{ "Carrots", "Fruits / Vegetables" }, // 12
			{ "Cauliflower", "Fruits / Vegetables" }, // 13
			{ "Celery", "Fruits / Vegetables" }, // 14
			{ "Cheese", "Dairy, Eggs & Cheese" }, // 15
			{ "Cherry Tomatoes", "Fruits / Vegetables" }, // 16
			{ "Chicken", "Meats / Seafood" }, // 17
			{ "Corn", "Fruits / Vegetables" }, // 18
			{ "Cottage Cheese", "Dairy, Eggs & Cheese" }, // 19
			{ "Eggs", "Dairy, Eggs & Cheese" }, // 20
			{ "Garlic Cloves", "Fruits / Vegetables" }, // 21
			{ "Green Beans", "Fruits / Vegetables" }, // 22
			{ "Green Peppers", "Fruits / Vegetables" }, // 23
			{ "Ham", "Meats / Seafood" }, // 24
			{ "Hamburger", "Meats / Seafood" }, // 25
			{ "Honeydew", "Fruits / Vegetables" }, // 26
			{ "Hotdogs", "Meats / Seafood" }, // 27
			{ "Jalapeno Peppers", "Fruits / Vegetables" }, // 28
			{ "Lamb", "Meats / Seafood" }, // 29
			{ "Lemons", "Fruits / Vegetables" }, // 30
			{ "Lettuce", "Fruits / Vegetables" }, // 31
			{ "Limes", "Fruits / Vegetables" }, // 32
			{ "Melons", "Fruits / Vegetables" }, // 33
			{ "Milk", "Dairy, Eggs & Cheese" }, // 34
			{ "Mushrooms", "Fruits / Vegetables" }, // 35
			{ "Nectarines", "Fruits / Vegetables" }, // 36
			{ "Onions", "Fruits / Vegetables" }, // 37
			{ "Oranges", "Fruits / Vegetables" }, // 38
			{ "Peaches", "Fruits / Vegetables" }, // 39
			{ "Pears", "Fruits / Vegetables" }, // 40
			{ "Plums", "Fruits / Vegetables" }, // 41
			{ "Pork", "Meats / Seafood" }, // 42
			{ "Raspberries", "Fruits / Vegetables" }, // 43
			{ "Red Grapes", "Fruits / Vegetables" }, // 44
			{ "Red Peppers", "Fruits / Vegetables" }, // 45
			{ "Red Potatoes", "Fruits / Vegetables" }, // 46
			{ "Roast", "Meats / Seafood" }, // 47
			{ "Squash", "Fruits / Vegetables" }, // 48
			{ "Steak", "Meats / Seafood" }, // 49
			{ "Strawberries", "Fruits / Vegetables" }, // 50
			{ "Sweet Potatoes", "Fruits / Vegetables" }, // 51
			{ "Tomatoes", "Fruits / Vegetables" }, // 52
			{ "Watermelons", "Fruits / Vegetables" }, // 53
			{ "White Grapes", "Fruits / Vegetables" }, // 54
			{ "Yellow Peppers", "Fruits / Vegetables" }, // 55
			{ "Yogurt", "Dairy, Eggs & Cheese" }, // 56
			{ "Yukon Potatoes", "Fruits / Vegetables" }, // 57
			{ "Zucchini", "Fruits / Vegetables" } // 58
	};

	/**
	 * Pairs a menu title with an identifier string beginning with "h_info_". Title and identifier
	 * belong together only by sharing a row, so both must move together when rows are reordered.
	 */
	public static String[][] infoString = { { "Cuts of Beef", "h_info_cut_cow" }, { "Types of Chicken", "h_info_chicken" },
			{ "Picking Fruits", "h_info_fruits" }, { "Picking Vegetables", "h_info_vegs" },
			{ "Recipe Conversion Chart", "h_info_convert" }, { "Cooking Temperatures (Meat)", "h_info_temps" } };

	/**
	 * Recipe units with the same sixteen entries, in the same order, as lrecipeUnits, but held in
	 * a separate array object, so a change to one is not seen through the other. Position 0 is
	 * empty and real units start at 1, so index 9 is "lb.".
	 */
	public static String[] recipe_unitsString = { "", "tsp.", "Tbsp.", "oz.", "cup", "pkg", "pt.", "qt.", "gal.",
			"lb.", "dash", "pinch", "g.", "mg.", "ml.", "liter" };

	/**
	 * The only instance field. Each object of this class gets its own copy, starting false and
	 * separate from the static MD value; being private, it is readable only inside this class.
	 */
	private boolean bfDEBUG = false;

}
