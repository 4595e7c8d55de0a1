package jalvevan.gtracker;

import android.app.Activity;
import android.util.Log;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * Scales recipe quantities written as "whole fraction" and turns decimals back into fractions in
 * 4ths, 8ths or 16ths.
 */
public class recipe_utils extends Activity {

	boolean bfDEBUG = false;
	
	private int CONV_TO = 1;
	private int METRIC  = 2;
	

	String[] aDisplays  = {"", "1/16", "1/8", "3/16", "1/4", "5/16", "1/3", "3/8", "7/16", "1/2", "9/16", "5/8", "2/3", "11/16", "3/4", "13/16", "7/8", "15/16"};	
	String[] aDisplays1 = {"", "1/4", "1/3", "1/2", "2/3", "3/4", "1"};
	double []aValues1   = {0.0,   0.25, .33333, .5, .666667, .75, 1.0};
	int     maxValues1  = 6;
	
	String[] aDisplays2 = { "", "1/8", "1/4", "3/8", "1/2", "5/8", "3/4", "7/8" };
	double [] aValues2  = {0.0, .125, .25, .375, .5, .625, .75, .875};
	int       maxValues2 = 8;

	String[] aDisplays3 = {"", "1/16", "1/8", "3/16", "1/4", "5/16", "3/8", "7/16", "1/2", "9/16", "5/8", "11/16", "3/4", "13/16", "7/8", "15/16"};
	double []aValues3   = {0.0,   .0625,  .125,  .1875,  .25,   .3125, .375,   .4375, .5, .5625,  .625,  .6875, .75,  .8125, .875,   .9375 };
	int     maxValues3  = 16;

	/**
	 * This table has 18 entries, with thirds mixed in with the 16ths; convert_num uses it to read
	 * fractions.
	 */
	double []aValues    = {0.0,.0625, .125, .1875, .25, .3125, .33333, .375, .4375, .5, .5625, .625, .66667, .6875, .75, .8125, .875, .9375};
	int max_values = 18;
	
	String  [][] mat2 = {
			{"1", "",    "0" },
			{"3", "1/16", ".0625"},
			{"2", "1/8",  ".125" },
			{"3", "3/16", ".1875"},
			{"1", "1/4",  ".25" },
			{"3", "5/16", ".3125"},
			{"1", "1/3",  ".3333"},
			{"2", "3/8",  ".3750"},
			{"3", "7/16", ".4375"},
			{"1", "1/2",  ".5000"},
			{"3", "9/16", ".5625"},
			{"2", "5/8",  ".6250"},
			{"1", "2/3",  ".6667"},
			{"3", "11/16",".6875"},
			{"1", "3/4",  ".7500"},
			{"3", "13/16",".8125"},
			{"2", "7/8",  ".8750"},
			{"3", "15/16",".9375"}};
	
    ////////////////////////////////////////////////////
    // resize_fraction =
    // take in a multiplier and a spec 
    // (whole number / fraction)
    // resizes and return the spec
    ////////////////////////////////////////////////////
	public String resize_fraction(double pMul, String pSpec) {
		
		String [] p   = pSpec.split(" +");
		// The first token is read as a whole number, fraction or decimal, so "1/2" alone gives .5.
		double whole2 = convert_num(p[0]);
		if (whole2 == -1) {
			whole2 = rInt(p[0]);
		}
		double frac2  = 0;
		
		int fLen = p.length;
		if (fLen > 1) {
			// A fraction that cannot be read returns -1, which would be subtracted from the
			// quantity.
			frac2 = convert_from_fraction(p[1]);
		}
		
		double newQTY =  ( whole2 + frac2 ) * pMul;		
		
		// now convert back to fraction
		// determine the scale to use (4ths, 8ths or 16ths)
		String pMode = pSpec;
		// The scale comes from the denominator of the input; for example "1 3/8" times 2 gives
		// 2.75, shown in 8ths as "2 3/4".
		String [] m  = pMode.split("/");
		
		int scale = 1;
		if (m.length == 2) {
			
			String tStr = m[1];
			if (tStr.equals("8")) {
				scale = 2;
			}
			if (tStr.equals("16")) {
				scale = 3;
			}
		}
		
		pSpec = convert_to_fraction(scale, newQTY);
		return pSpec;
	}
	
	
	//////////////////////////////////////////////
	// convert the decimal value to fractions
	// scale = 1 (4ths), 2 (8ths), 3 (16ths)
	//////////////////////////////////////////////
	public String convert_to_fraction( int scale, double p_number ) {
		
		// Rounding to three places first keeps float noise out of the fraction match.
		double p_decimals = new BigDecimal(p_number).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
		
		if( bfDEBUG ) {
			Log.w("TRACE", "num=" + p_decimals);
		}
		
		if (scale == 2 || scale == 2 || scale == 2) {
			scale = 2;
		}	
		
		if (scale == 3 || scale == 3 || scale == 3) {
			scale = 3;
		}	
	
		double fPart = 0, dAmt = 0;
		String fP  = "";
		
		long lval = (long) p_decimals;
		dAmt =  lval;
		fPart = p_decimals - dAmt;		

		// CONV_TO is 1 and METRIC is 2, so this branch is never taken with the fields as set.
		if (CONV_TO == METRIC) {
			DecimalFormat oneDigit = new DecimalFormat("0.0");
		    DecimalFormat threeDigits = new DecimalFormat("0.000");
		    
		    String st = Double.toString(p_decimals);
		    double nQTY2 = 0;
		    try {
		    	nQTY2  = Double.parseDouble(st);
		    } catch (NumberFormatException e) {
			}

		    if (fPart == 0) {
			   fP = oneDigit.format(nQTY2);
		    } else {
			   fP = threeDigits.format(nQTY2);
		    }
		    return fP;
		}
		
		int offset = 0, hPos = 0;

		double lValue = 0, max2 = 0;
		double nValue = 0;
		
		// round up if > .95
		if( fPart > 0.95 ) {
			fPart = 0;
			lval = lval + 1;
			
		} else if ( fPart < 0.02 ) {
			fPart = 0;			
		}
		
		String [] aDisplaysx = new String[20];
		double    [] aValuesx = new double[20];
		int maxValues = 0;

		if (scale == 1) {
			// 4ths
			maxValues = maxValues1;
			System.arraycopy(aDisplays1, 0, aDisplaysx, 0, maxValues);
			System.arraycopy(aValues1,   0, aValuesx,   0, maxValues);
		} else if (scale == 2) {
			// 8ths
			maxValues = maxValues2;
			System.arraycopy(aDisplays2, 0, aDisplaysx, 0, maxValues);
			System.arraycopy(aValues2,   0, aValuesx,   0, maxValues);
		} else if (scale == 3) {
			// 16ths
			maxValues = maxValues3;
			System.arraycopy(aDisplays3, 0, aDisplaysx, 0, maxValues);
			System.arraycopy(aValues3,   0, aValuesx,   0, maxValues);		
		}

		if( bfDEBUG ) {
			Log.w("TRACE", "Scale=" + scale);
		}

		double val = 0;
		boolean found = false;
		String fD = "";

		offset = 0;
		while( offset < maxValues ) {

			fD = aDisplaysx[offset];	
			lValue = val;		
			val = aValuesx[offset];	

			hPos = offset + 1;
			// Reads one past the current entry; the copy arrays have 20 slots, so the slot after
			// the last copied value holds 0 and is treated as 1.0 below.
			nValue = aValuesx[hPos];	
			
			if( ( offset > 0) && (nValue == 0) ) {
				nValue = 1.0;				
			}	
			
			// set the min and max for the 2 values
			// fPart must be larger than the low limit
			// low limit ( the 2 numbers divided by 2)
			//   if at the end, use 1 for upper limit
			double min2 = 0;
			// Each entry matches the range halfway to its neighbors; for 1/4 in 8ths that is .1875
			// up to .3125.
			min2 = val - ( (val - lValue) * .5);
			max2 = val + ( (nValue - val) * .5); 

			if( bfDEBUG ) {
				Log.w("TRACE", fPart+" last="+ lValue + " next=" + nValue + " value=" + val + " min="+ min2 + " max="+ max2);
			}
			
			if (fPart == val) {
				found = true;
				break;
			}

			// is it in between a valid range ?
			if ( (fPart >= min2 ) && (fPart < max2) ) {
				found = true;
				break;				
			}
			
			lValue = val;
			offset = offset + 1;
		}
		
		// so if no match, will return
		// the highest value 'available'
		if( bfDEBUG ) {
			Log.w("TRACE", "found=" + found + " fPart=" + fPart + " max=" + max2);
		}
		
		// mark a value that is not exact with - or +
		if ( !(fPart == val) ) {
			double margin = ( val * .1);
			if ( fPart < (val - margin) ) {
				fD = fD + "-";
			} else if ( fPart > (val + margin)  ) {
				fD = fD + "+";
			} else if (!found) {
				fD = "";
			}
		}
		if( bfDEBUG ) {
			Log.w("TRACE", "fp=" + fD);
		}
		
		String myReturn = ""; //display 1/2 instead of 0 1/2

		myReturn = Long.toString(lval);
		// A zero whole part is dropped, so 0.5 shows as " 1/2".
		if (myReturn.equals("0")) {
			myReturn = "";
		}
		// if nothing is left, set to 0+
		if (myReturn.equals("") && fD.equals("")) {
			// When nothing at all would be shown, a tiny nonzero amount is shown as "0+".
			if (scale == 1 && fPart < .125) {
				myReturn = "0+";			
			} else if (scale == 2 && fPart < .0625) {
				myReturn = "0+";			
			} else if (scale == 3 && fPart < .0312) {
				myReturn = "0+";			
			}
		}

		// return the new quantity
		return myReturn + " " + fD;
	}

    ///////////////////////////////////
    // convert a (fraction) string
    // to a number...
    // returns a double
    //////////////////////////////////
	public double convert_from_fraction(String p_number) {

		double myReturn = 0, nval = -1;
		// An empty string returns -1, and more than two parts also return -1.
		if (p_number.length() == 0) {
			return -1;
		}
		
		String [] p = p_number.split(" ");
		
		int fLen = p.length;
		// not valid field
		if ( (fLen == 0) || (fLen > 2) ) {
			return -1;
		}
		
		for (int x = 0; x < fLen; x++) {
			nval = convert_num( p[x].trim() );
			// Parts that fail to read are skipped, so "2 x" gives 2.
			if (nval > -1) {
				myReturn = myReturn + nval;
			}
		}
		
		return myReturn;
	}
	
	///////////////////////////////////
	// convert_num
	// if fraction, reduce to base...
	// return new value
	///////////////////////////////////
	double convert_num(String pVal) {
	
		/////////////////////////////
		// if it is a fraction,
		// reduce it to smallest 
		// fraction ( / 4, /8, /16)
		// 8/16 = 1/2
		/////////////////////////////
		double nval = -1;
		String [] m  = pVal.split("/");

		if (m.length == 2) {
			String tStr = m[1];
			
			if (tStr.equals("8")) {
			}
			if (tStr.equals("16")) {	
			}
		}

		// Reduces 8ths and 16ths so they match the lookup table, for example "8/16" becomes "1/2".
		if (pVal.equals("2/16")) {
			pVal = "1/8";
		} else if (pVal.equals("4/16")) {
			pVal = "1/4";
		} else if (pVal.equals("6/16")) {
			pVal = "3/8";
		} else if (pVal.equals("8/16")) {
			pVal = "1/2";
		} else if (pVal.equals("10/16")) {
			pVal = "5/8";
		} else if (pVal.equals("12/16")) {
			pVal = "3/4";
		} else if (pVal.equals("14/16")) {
			pVal = "7/8";
		} else if (pVal.equals("2/8")) {
			pVal = "1/4";
		} else if (pVal.equals("4/8")) {
			pVal = "1/2";
		} else if (pVal.equals("6/8")) {
			pVal = "3/4";
		} 
		
		/////////////	
		// look up the fraction in the display table
		/////////////
		boolean found = false;
		String fD = "";
		for (int x = 0; x < max_values; x++) {
			fD   = aDisplays[x];	
			nval = aValues[x];	
			
			if (pVal.equals( fD )) {
				found = true;
				break;
			}
		}
		// Text not in the table is read as a plain number, or -1 if that fails.
		if (found == false) {
			nval = -1;
			try {
			   nval = Double.parseDouble(pVal);
			} catch (NumberFormatException e) {
			}
		}
		return nval;
	}

    ///////////////////////////////////////
    // rInt - return an integer value
    ///////////////////////////////////////
    public int rInt( String nval ) {
      	int rVal = 0;
      	// Null, empty or non-integer text all give 0.
      	if (nval == null) {
      		nval =  "0";
      	} else if (nval.length() == 0) {
      		nval =  "0";
      	}
      	
      	try {
      		rVal = Integer.parseInt( nval );
      	} catch(NumberFormatException ex){
  		}
      	return rVal;
    }

}
