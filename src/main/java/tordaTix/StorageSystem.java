package tordaTix;

import java.io.IOException;

import lqnModel.Model;

/** 
 * Class to define the abstract methods for all the classes that implements a file system
 * to load and to save the models. 
 * Each implementation of the client uses different kinds of file system.
 */
public abstract class StorageSystem {
	public final static int LOAD = 0;
	public final static int SAVE = 1;
	
	public String tmpFile;
	/**
	 * Method to open a stream to read a file.
	 * @param showDialog
	 * @param directoryFile
	 * @return
	 * @throws IOException
	 */
	public abstract String read(boolean showDialog, String directoryFile) throws IOException;
	/**
	 * Method to open a stream to write a file.
	 * @param directoryFile
	 * @param textToSave
	 * @throws IOException
	 */
	public abstract void write(String directoryFile, String textToSave) throws IOException;

	/**
	 * Returns text produced by solving the given model; the result format depends on the
	 * implementation.
	 */
	public abstract String solveXml(Model m) throws IOException;

	/**
	 * Returns a model that carries solver results, as provided by the implementation.
	 */
	public abstract Model getModelWithResults() throws IOException;
	/**
	 * @param mode LOAD or SAVE
	 * @throws IOException
	 */
	public abstract void openFileDialog(int mode) throws IOException;
	/**
	 * Method to open the helpFile.
	 * @return String with all the text in the file.
	 */
	public abstract String readHelpFile() throws IOException;

	public abstract void exit();
}
