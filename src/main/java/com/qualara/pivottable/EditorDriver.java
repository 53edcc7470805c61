/*
 * Opens a TableEditor from the command line. main hands the work to render on the Swing event
 * thread and waits until it finishes. render sets the system look and feel, gives the editor a
 * user preferences node, then renders the XML file named by the first argument. When exactly two
 * arguments are given, it also passes the second file's bytes as a ByteBuffer. Both file helpers
 * return null for a path that does not exist, and any action the editor fires exits the JVM.
 */
package com.qualara.pivottable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.prefs.Preferences;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class EditorDriver {
	/** Entry point: renders the given XML file, optionally together with a data file,
	 *  in a TableEditor.
	 */
	public static void main(String[] args) throws Exception {
		// the editor is built on the event thread, where it selects its first object and refreshes its toolbar
		SwingUtilities.invokeAndWait(() -> render(args));
	}

	static void render(String[] args) {
	  
		// With no arguments, prints usage and exits with status 1 before any UI is built.
		if (args.length < 1) {
			System.out.println("java EditorDriver xmlfile");
			System.exit(1);
		}
		String xmlFileName = args[0];
		
		String dataFileName = null;
		try {
			javax.swing.UIManager.setLookAndFeel(javax.swing.UIManager.getSystemLookAndFeelClassName());
			UIManager.put("Button.showMnemonics", Boolean.TRUE); 
			
			TableEditor BgTest;
			Preferences rootUINode;
			
			BgTest = new TableEditor();
			
			rootUINode = Preferences.userRoot().node("/com/qualara/java_client/15.1/en/ui");
			
			if(rootUINode != null)
				BgTest.getPivotTableInfo().setUIUserPrefs(rootUINode);
			
			// Only exactly two arguments select a data file; with three or more, no data file is
			// used at all.
			if (args.length == 2)
				dataFileName = args[1];
			if(dataFileName == null) {
				BgTest.renderXMLAtLocation(0, 0, 500,700 , getFileAsStream(xmlFileName));
			}
			else if(dataFileName != null){
				ByteBuffer bb = ByteBuffer.wrap(getFileAsByteArray(dataFileName));
				BgTest.renderXMLAtLocation(0, 0, 500,700,getFileAsStream(xmlFileName),bb);
			}
			// Registered after rendering, so every event from the editor, whatever its command,
			// ends the process with status 0.
			BgTest.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent ae){
					
					System.exit(0);
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	static InputStream getFileAsStream(String strInputFile) throws Exception {
		InputStream inFile = null;

		File file = new File(strInputFile);
		if (file.exists()) {
			inFile = new FileInputStream(file);
		}
		return inFile;

	}
	static byte[] getFileAsByteArray(String strInputFile) throws Exception {
		byte[] memblock = null;
		File file = new File(strInputFile);

		if (file.exists()) {
			long lSize = file.length();
			memblock = new byte[(int) lSize];
			InputStream inFile = null;

			inFile = new FileInputStream(file);
			inFile.read(memblock, 0, (int) lSize);
			inFile.close();

		}
		return memblock;

	}

}
