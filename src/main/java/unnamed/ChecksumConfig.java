/*
 * Parses one comma-separated record that ends in a separator and two hex checksum digits, and
 * keeps two numbers from it when the checksum matches. The checksum is the XOR of every character
 * after the first, up to the separator, written as two lowercase hex digits and compared ignoring
 * case. Only the body argument is used. isValid tells whether the two getters hold parsed values.
 */
package unnamed;

import java.util.List;

public final class ChecksumConfig {
	
	private boolean valid = false;
	
	private String raw = "";
	
	private boolean parsed = false;
	
	private double firstValue = 0.0;
	
	private double secondValue = 0.0;
	
	protected ChecksumConfig(final List address, String startSymbol, String endSymbol, String body){
		raw = body;
		parse();
	}
	
	private void parse(){
		boolean checksumPass = false;
		
		final String rawData = raw;
		// Shorter bodies skip the check and stay invalid.
		if(rawData != null && rawData.length() > 8){
			int calculatedCheckSum = 0;
			// Skips the first character and the last three; for example, inner characters 'A'
			// (0x41) and 'B' (0x42) give 0x03, which must match "03".
			for (int i = 1; i < (rawData.length() - 3); i++) {
				calculatedCheckSum = calculatedCheckSum
						^ rawData.charAt(i);
			}
			String hexCheckSum = String.format("%02x", calculatedCheckSum);
			
			String checksum = rawData.substring(rawData.length() - 2, rawData.length());
			if (hexCheckSum.equalsIgnoreCase(checksum)) {
				checksumPass = true;
			}
		}
		
		if(checksumPass){
			String b = raw.substring(0, raw.length() - 3);
			int comma = 0;
			for(int x=0;x<b.length();x++) {
				if(b.charAt(x) == ',') comma ++; //count comma
			}
			comma  = comma+1;
			// Limit comma+1 keeps trailing empty fields, which plain split would drop, so the
			// indexes counted from the end stay fixed.
			String fields[] = b.split(",",comma); //split by comma
			if(fields.length < 6){
				return ;
			} 
			if (!fields[2].equals("") && !fields[fields.length - 3].equals("")
					&& !fields[fields.length - 2].equals("")
					&& !fields[fields.length - 1].equals("")) {
				// Parsed only for validation; a non-integer here, or non-numeric values below,
				// throws NumberFormatException out of the constructor.
				Integer.valueOf(fields[2]).intValue();
				firstValue = Double.valueOf(fields[fields.length - 3]);
				secondValue = Double.valueOf(fields[fields.length - 2]);
				
				parsed = true;
			}
		}
		
		valid = parsed;
	}
	
	protected final boolean isValid(){
		return valid;
	}
	
	protected final double getFirstValue(){
		return firstValue;
	}
	
	protected final double getSecondValue(){
		return secondValue;
	}
	
}
