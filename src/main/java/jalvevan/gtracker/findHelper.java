/*
 * Looks up a barcode through findHelperGT and validates UPC and EAN check digits. find clears the
 * results, then tries finderGT.find with the given URL. If that fails for any reason other than an
 * invalid barcode, and online search is allowed, it tries finderGT.ofind. The outcome lands in
 * static fields read by the getters, with inGT recording where the match came from.
 */
package jalvevan.gtracker;

import android.util.Log;

public class findHelper {
	private boolean bfDEBUG = false;
	/**
	 * These result fields are static, so every instance shares them and each find call overwrites
	 * what the other instances return.
	 */
	public static String loc_name = "", loc_brand = "", loc_barcode = "";
	public static String loc_size = "", error_message = "", loc_uom = "";
	public static String loc_description="", return_data = "";
	private String oitem = "", osize = "", oerror = "";
	private findHelperGT finderGT = new findHelperGT();
	public boolean returnStatus = false;
	public boolean Found = false;
	/**
	 * inGT is 1 for a finderGT.find hit, 2 for an online hit, 3 when a search ran without a match,
	 * and 0 after a reset or an invalid barcode.
	 */
	public int inGT=0;
	
	public String getBarcode() { return loc_barcode; }
	public String getBrand() { return loc_brand; }
	/**
	 * find never sets loc_description or loc_uom, so after find these getters return the value
	 * followed by a trailing space.
	 */
	public String getName() { 
		return loc_name +" "+ loc_description; 
	}
	public String getDescription() { 
		return loc_description; 
	}
	public String getSize() { return loc_size +" "+ loc_uom; }
	public int getDB() { return inGT; }
	public String getError() { return error_message; }
	public boolean returnStatus() { return returnStatus; }
	public void setStatus( boolean b ) { returnStatus = b; }
	
	public void find( String usr_url, String upc, boolean bfProxy,  boolean checkOnline ) {
		String temp="";
		// Resetting also sets returnStatus to false, so the fallback block below runs exactly when
		// the first lookup fails.
		null_return_variables();
		logmess( "usr_url="+usr_url+"\nupc="+upc );
		if( finderGT.find( usr_url, upc, bfProxy ) ) {
			inGT = 1;
			loc_brand = finderGT.getBrand();
			loc_name = finderGT.getName();
			loc_size = finderGT.getSize();
			loc_barcode = finderGT.getBarcode();
			logmess( "in find\nloc_brand="+loc_brand +" loc_name="+loc_name );
			setStatus( true );
		}
		if( !returnStatus ) {
			temp = finderGT.getError();
			// An invalid barcode skips the online search, leaving inGT at 0 and the status false.
			if( temp.equals( "Invalid barcode!" ) ) {
				logmess( temp );
				setStatus( false );
			}
			else if( checkOnline ) {
				logmess( "Searching Online Database.." );
				// Only the name and barcode are taken from the online result; brand and size are
				// cleared.
				if( finderGT.ofind( upc ) ) {
					inGT = 2;
					loc_name = finderGT.getName();
					loc_barcode = finderGT.getBarcode();
					loc_brand = "";
					loc_size = "";
					setStatus( true );
				}
				else {
					temp = finderGT.getError();
					logmess( "Product not found in ONLINE database!" );
					inGT = 3;
				}
			}
			else {
				// With online search off, a miss is marked 3 and the status stays false.
				inGT = 3;
				setStatus( false );
			}				
		}		
	}

	// Expands an 8 digit UPC-E code to its 12 digit UPC-A form.
	private String convert_upc( String s2 ) {
		// The first character is dropped and replaced with "0"; for "01234565", digit 6 is '6',
		// giving "0" + "12345" + "00006" + "5" = "012345000065".
		String c1 = "", c2 = "", c2a = "", c6 = "", retval="";
		
		c6 = s2.substring( 6, 7 );
		c1 = s2.substring( 1, 3 );
		c2 = s2.substring( 3, 6 );
		c2a = s2.substring( 7, 8 );
	
		if(c6.equals( "0" ) || c6.equals( "1" ) || c6.equals( "2" ) ) {
			c6 = c6 + "0000";
		} else if( c6.equals( "3" )) {
			c1 = s2.substring( 1, 4 );
			c2 = s2.substring( 4, 6 );
			c6 = "00000";
		} else if( c6.equals( "4" )) {
			c1 = s2.substring( 1, 5 );
			c2 = s2.substring( 5, 6 );
			c6 = "00000";
		} else if( c6.equals( "5" ) || c6.equals( "6" ) || c6.equals( "7" ) || c6.equals( "8" ) || c6.equals( "9" )) {
			c1 = s2.substring( 1, 6 );
			c2 = "";
			c6 = "0000"+ c6;
		} else {
			// If the seventh character is not a digit, the result is only seven characters long,
			// so the twelve-digit check below cannot match.
			c6 = "";
		}
		
		retval = "0"+ c1 + c6 + c2 + c2a;

		return retval;
	}
	
	// Checks the UPC-A check digit (UPC-E is expanded first), then falls back to an EAN check.
	public boolean valid_barcode( String s ) {
		// 99 never equals a single digit, so input that isn't twelve digits falls through to the
		// EAN check.
		int calc_check = 99;
		int iUPC = 0;
		String q = "", t1="", t2="", t3="", t4="", t5="", t6="", t7="";
		q = s;
		if( q == null ) 
			return false;
		if( q.length() == 8 ) {
			q = convert_upc( q );
		}
		// A fourteen-character code is accepted with no check digit test; the length test runs
		// before the digits-only test.
		if( q.length() == 14 ) return true;
		// The digits-only test is applied to the original input, not to the expanded form.
		if( !s.matches( "[0-9]+" ) ) return false;
			
		if( q.length() == 12 ) {
			t1 = q.substring( 0, 1 ); t2 = q.substring( 1, 2 ); t3 = q.substring( 2, 3 );
			t4 = q.substring( 3, 4 ); t5 = q.substring( 4, 5 ); t6 = q.substring( 5, 6 );
			t7 = q.substring( 6, 7 );
	
			// Digits in odd positions (1st, 3rd … 11th) count three times and the rest once; for
			// 012345678905, 60 + 25 = 85, 85 % 10 = 5, 10 - 5 = 5, which matches the last digit.
			iUPC = ( 
				( ( Integer.parseInt( t1 ) + Integer.parseInt( t3 ) + 
				Integer.parseInt( t5 ) + 
				Integer.parseInt( t7 ) + 
				Integer.parseInt( q.substring( 8,9 ) ) + 
				Integer.parseInt( q.substring( 10,11 ) ) ) * 3 ) + 
				Integer.parseInt( t2 ) + Integer.parseInt( t4 ) + 
				Integer.parseInt( t6 ) + 
				Integer.parseInt( q.substring( 7,8 ) ) + 
				Integer.parseInt( q.substring( 9,10 ) ) ) % 10;
	
			if( iUPC != 0 )
				iUPC = 10 - iUPC;
			calc_check = iUPC % 10;
		}
		// An eight-digit code gets two chances: once as UPC-E through its expansion, then as EAN-8
		// on the original string.
		if(  q.length() > 11 && calc_check == Integer.parseInt( q.substring( 11, 12 ) )) return true;

		//still could be a valid code, so check it as EAN.
		return check_ean( s );
	}

	//Validates the check digit of an EAN-8 or EAN-13 code.
	private boolean check_ean( String s ) {
		int iUPC = 0;
		String q = "", t1="", t2="", t3="", t4="", t5="", t6="", t7="";
		q = s;
		if( q.length() ==8 ) {
			t1 = q.substring( 0, 1 ); t2 = q.substring( 1, 2 ); t3 = q.substring( 2, 3 );
			t4 = q.substring( 3, 4 ); t5 = q.substring( 4, 5 ); t6 = q.substring( 5, 6 );
			t7 = q.substring( 6, 7 );

			// The 1st, 3rd, 5th and 7th digits are weighted by three, the 2nd, 4th and 6th by one,
			// and the result is compared with the 8th digit.
			iUPC = ( ( ( Integer.parseInt( t1 ) + Integer.parseInt( t3 ) + 
			Integer.parseInt( t5 ) + 
			Integer.parseInt( t7 )) * 3 ) + 
			Integer.parseInt( t2 ) + Integer.parseInt( t4 ) + 
			Integer.parseInt( t6 )  ) % 10;

			if( iUPC != 0 )
				iUPC = 10 - iUPC;
			iUPC = iUPC % 10;
			return  iUPC == Integer.parseInt( q.substring( 7, 8 ) ); 
		} 
		else if( q.length() == 13 ) {
			// Zero-based indexes 1, 3 … 11 are weighted by three; for 0012345678905, 60 + 25 = 85
			// gives check digit 5, which matches index 12.
			t1 = q.substring( 1, 2 ); t2 = q.substring( 3, 4 ); t3 = q.substring( 5, 6 );
			t4 = q.substring( 7, 8 ); t5 = q.substring( 9, 10 ); t6 = q.substring( 11, 12 );
	
			iUPC = ( ( 
			( Integer.parseInt( t1 ) + Integer.parseInt( t2 ) + 
			Integer.parseInt( t3 ) + Integer.parseInt( t4 ) + 
			Integer.parseInt( t5 ) + Integer.parseInt( t6 )) * 3 ) + 
			Integer.parseInt( q.substring( 0,1 ) ) + Integer.parseInt( q.substring( 2,3 ) ) + 
			Integer.parseInt( q.substring( 4,5 ) ) + 
			Integer.parseInt( q.substring( 6,7 ) ) + 
			Integer.parseInt( q.substring( 8,9 ) ) + 
			Integer.parseInt( q.substring( 10,11 ) ) ) % 10;

			if( iUPC != 0 )
				iUPC = 10 - iUPC;
			iUPC = iUPC % 10;
			return iUPC == Integer.parseInt( q.substring( 12,13 ) );
		}
		// Any length other than 8 or 13 fails.
		return false;
	}
		
	/**
	 * Clears both the shared static results and the instance fields, and sets inGT to 0 and the
	 * status to false before each lookup.
	 */
	private void null_return_variables() {
		loc_barcode = ""; loc_brand = "";
		loc_name = ""; loc_description = ""; loc_size = ""; loc_uom = "";
		error_message = ""; return_data = "";
		oitem = ""; osize = ""; oerror = ""; return_data = "";
		inGT = 0;
		returnStatus = false;
	}
		
	public void xmit( String usr_id, String upc, String image_path, String kvp ) {
		finderGT.xmit( usr_id, upc, image_path, kvp );
	}
	
	/**
	 * Logging is gated on bfDEBUG, which nothing in this class sets to true.
	 */
	private void logmess( String mess ) { if( bfDEBUG ) Log.w("DEVLOG", "findHelper: "+ mess ); } 

}
