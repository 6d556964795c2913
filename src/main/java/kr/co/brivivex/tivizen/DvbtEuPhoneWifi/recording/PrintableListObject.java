/*
 * Builds a debug string from a list set beforehand. For the list "a", "b" the result is
 * "PrintableListObject(2)-[a, b]", with the subclass name in place of this class name when
 * subclassed. A null or empty list gives the class name and the fallback text instead.
 */
package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.recording;

import java.util.List;

public class PrintableListObject {
	private List<?> listToPrint = null;
	
	/**
	 * @param list list to print out with the toString() method.
	 */
	public void setListToPrint( List<?> list ) {
		listToPrint = list;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder( 200 );
		sb.append( getClass().getSimpleName() ).append( "(" );

		if( listToPrint != null && listToPrint.size() > 0 ) {
			sb.append( listToPrint.size() ).append(")-[");
			
			// Every element is followed by ", " except the last, which closes the bracket.
			Object objLast = listToPrint.get( listToPrint.size()-1 );
			
			for( Object obj : listToPrint ) {
				if( obj != objLast ) {
					sb.append( obj.toString() ).append( ", " );
				} else {
					sb.append( obj.toString() ).append( "]" );
				}
			}
		} else {
			sb.append( "0 or setListToPrint(list) never called before)" );
		}
		return sb.toString();
	}
}
