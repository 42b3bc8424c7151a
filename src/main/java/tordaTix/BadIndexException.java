/*
 * Checked exception for internal index errors; the no-argument form also prints a stack trace.
 */
package tordaTix;

public class BadIndexException extends Exception{
	
	BadIndexException(){
		this("Index internal error");
		Thread.dumpStack();
	}
	
	BadIndexException(String s){super(s);}
}
