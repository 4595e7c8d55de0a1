/*
 * Turns a typed item name into display form. The text is trimmed, lowercased, stripped of one
 * leading "*" and split on whitespace. Each word is then replaced from fixed lookup tables or
 * given a capital first letter. The tables are flat arrays of pairs, abbreviation then
 * replacement, scanned two entries at a time, and the first match wins. Example: "f blck rce 12 z"
 * drops the leading "f", maps "blck" and "rce", keeps "12", turns the final "z" into "oz" and
 * returns "Black Rice 12 oz".
 */
package jalvevan.gtracker;

import android.content.Context;

public class Utilities_translate{
	
	private final Context mCtx;

	public Utilities_translate(Context context) {
		this.mCtx = context;
	}
	
	public String item(String value) {
	    
		String[] items = {
    			"kelloggs" ,	"Kellogs"
    			,"mccormick" ,	"McCormick"
    			,"progresso" ,	"Progresso"
    			,"jimmy dean" ,	"Jimmy Dean"
    			,"trader joe's" ,	"Trader Joe's"
    			,"kllg" ,	"Kellogs"
    			,"klgg" ,	"Kellogs"
    			,"klggs" ,	"Kellogs"
    			,"kllggs" ,	"Kellogs"
    			,"kell" ,	"Kellogs"
    			,"kellogg's" ,	"Kellogs"
    			,"mc" ,	"McCormick"
    			,"mck" ,	"McCormick"
    			,"mcc" ,	"McCormick"
    			,"mccrmk" ,	"McCormick"
    			,"mck" ,	"McCormick"
    			,"progrs" ,	"Progresso"
    			,"prgrso" ,	"Progresso"
    			,"progrsso" ,	"Progresso"
    			,"progres" ,	"Progresso"
    			,"progrsve" ,	"Progresso"
    			,"jd" ,	"Jimmy Dean"
    			,"rce" ,	"Rice"
    			,"fny" ,	"Fancy"
    			,"fce" ,	"Face"
    			,"gmt" ,	"Gourmet"
    			,"gmt" ,	"Gourmet"
    			,"blck" ,	"Black"
    			,"bbq" ,	"BBQ"
    			,"r&b" ,	"R&B"
    			,"b&b" ,	"B&B"
    			,"oz" ,	"oz"
    			,"oz." ,	"oz"
    			,"oz.)" ,	"oz)"
    			,"oz./" ,	"oz/"
    			,"fl",	"fl"
    			,"fl.",	"fl"
    			,"lb",	"lb"
    			,"lb.",	"lb"
    			,"g",	"g"
    			,"g.",	"g"
    			,"g)",	"g)"
    			,"ct",	"ct"
    			,"ct/",	"ct/"
    			,"ct)",	"ct)"
    			,"ct./",	"ct/"
		};
	    
		//	abbreviations only recognised as the first word
		String[] wildcards = {
    			"kel",				"Kellogs"
    			,"prog",			"Progresso"
		};

		String[] everything_else = {
    			"Kellogs" 
    			, "McCormick" 
    			, "Jimmy Dean" 
    			, "Progresso" 
		};
		
		
		String return_results =  "";
		
		String in_words = value.trim().toLowerCase();
		if (in_words.length() > 0) {
			String check = in_words.substring(0,1);
			if (check.equals("*")) {
				in_words = in_words.substring(1);
			}
		}
		
	    // Splitting on a single whitespace character leaves empty words between repeated spaces.
	    // Those are skipped, so an empty input returns "".
	    String[] wl = in_words.split("\\s");
		String word_elem = "";
		int result = 0;
		int totwords = wl.length;
		int totitems = items.length;
		int totwildcards = wildcards.length;
		
		for (int i =0; i<totwords;i++) {
			word_elem = wl[i];
			if (word_elem.length() != 0) {
				// A first word of "f" is dropped. The word after it no longer has index 0, so the
				// wildcard table is not tried for it.
				if (i == 0 && word_elem.equals("f")) {
					continue;	//	lose the preceeding f
				}
				if (i == 0){	//	match first-word abbreviations
					result = 0;
	                while (result < totwildcards) {
	                  	if (word_elem.equals(wildcards[result])) {
	                  		word_elem = wildcards[result+1];				//	found so get translated word
	                  		break;
	                  	}
	                  	result = result + 2;
	                }
				    // result stays below totwildcards only when the loop broke on a match.
				    // Otherwise the word goes on to the later checks.
				    if (result < totwildcards) {
				        return_results = return_results + word_elem + " ";
				        continue;
				    }       	   
				}
	            // A lone "z" becomes "oz" only when it is the last word.
	            if (i == (wl.length - 1) && word_elem.equals("z")) {
			        return_results = return_results + "oz ";
	           		continue;
	            }

	            
				result = 0;
	            while (result < totitems) {
	              	if (word_elem.equals(items[result])) {
	              		word_elem = items[result+1];				//	found so get translated word
	              		break;
	              	}
	              	result = result + 2;
	            }
			    // This uses the same break test as above. An unmatched word keeps its letters with
			    // only the first one uppercased, so "corn" becomes "Corn" and "12" is unchanged.
			    if (result < totitems) {
			        return_results = return_results + word_elem + " ";
			    } else {        			 
					return_results = return_results + word_elem.substring(0, 1).toUpperCase() + word_elem.substring(1) + " ";
			    }
			} 
		}
		// Each word adds a trailing space, which is trimmed off here.
		return  return_results.trim();
	}
}
