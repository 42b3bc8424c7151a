/*
 * Checked exception whose message puts an LQNS syntax-error line before the detail.
 */
package tordaTix;

public class BadFileFormatException extends Exception{
	BadFileFormatException(String str){
		super("LQNS syntax error\n"+str);
	}
}
