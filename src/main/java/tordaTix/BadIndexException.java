package tordaTix;

public class BadIndexException extends Exception{
	
	/**
	 * The no-argument form also prints the current stack trace to standard error when created.
	 */
	BadIndexException(){
		this("Index internal error");
		Thread t=Thread.currentThread();
		t.dumpStack();
	}
	
	BadIndexException(String s){super(s);}
}
