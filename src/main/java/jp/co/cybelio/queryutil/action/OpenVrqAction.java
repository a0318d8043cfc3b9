/*
 * Lets the user pick a .vrq file, loads it, turns its database section into a ConnectInfo and
 * shows that in ConnectInfoEditorDialog. When the edit is not cancelled, the edited values are
 * copied back into the database section and the whole object is saved. Every failure path either
 * shows an error dialog or prints a stack trace and returns, leaving the file unchanged. The
 * chooser is built once in the constructor, so its directory and last selection carry over between
 * invocations.
 */
package jp.co.cybelio.queryutil.action;

import com.jidesoft.swing.JideSwingUtilities;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.filechooser.FileFilter;

import jp.co.cybelio.queryutil.MainPanel;
import jp.co.cybelio.queryutil.QueryUtilConfiguration;
import jp.co.cybelio.queryutil.editor.ConnectInfoEditorDialog;
import jp.co.cybelio.vrq.io.VrqDefaultIniFileWriter;
import jp.co.cybelio.vrq.io.VrqIniFileReader;
import jp.co.cybelio.vrq.om.ConnectInfo;
import jp.co.cybelio.vrq.om.VrqObject;
import jp.co.cybelio.vrq.util.ConnectInfoUtilities;

/**
 * VRQファイルを指定し、QueryUtilで接続できるようにするアクションクラスです。
 *
 */
public class OpenVrqAction extends AbstractQueryUtilAction {
	
	private final static QueryUtilConfiguration config = QueryUtilConfiguration.getInstance();
	
	private JFileChooser chooser;
	
	public OpenVrqAction(MainPanel mainPanel, String name, int mnemonic,
			KeyStroke keyStroke) {
		super(mainPanel, name, mnemonic, keyStroke);
		
		// Built once, so the start directory is the config's current directory at construction
		// time, and later invocations reuse the same dialog state.
		chooser = createFileChooser();
	}
	
	public void actionPerformed(ActionEvent e) {
		
		int ret = chooser.showOpenDialog(mainPanel.getParentWindow());
		if (ret == JFileChooser.CANCEL_OPTION) {
			return;
		}
		
		File selectedFile = chooser.getSelectedFile();
		if (selectedFile == null) {
			return;
		}
		
		// ファイルが存在するかの確認
		config.setCurrentDirectory(selectedFile.getParentFile());
		// The directory is recorded before the existence check, so even a typed name that does not
		// exist moves later dialogs to its folder.
		if (!selectedFile.exists()) {
			StringBuffer sb = new StringBuffer(config
					.getString("message.error.converter.fileNotFound"));
			sb.append("\n[").append(selectedFile.getAbsolutePath()).append(
					"]");
			JOptionPane.showMessageDialog(mainPanel.getParentWindow(), sb
					.toString(), config
					.getString("common.dialog.title.error"),
					JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		ConnectInfo info = null;
		VrqObject vrqObject = null;
		try {
			// データをロード
			VrqIniFileReader vifr = new VrqIniFileReader();
			vrqObject = vifr.load(selectedFile);
			
			// VRQファイルで無いことを判断する。
			if (vrqObject == null || vrqObject.getApplicationSection().getVersion().length() == 0) {
				// A load that returns null, or a file whose application section has an empty
				// version, is rejected as not being a VRQ file.
				StringBuffer sb = new StringBuffer(config
						.getString("message.error.converter.notVrq"));
				sb.append("\n[").append(selectedFile.getAbsolutePath()).append(
						"]");
				JOptionPane.showMessageDialog(mainPanel.getParentWindow(), sb
						.toString(), config
						.getString("common.dialog.title.error"),
						JOptionPane.ERROR_MESSAGE);
				return;
			}
			
			info = ConnectInfoUtilities.createConnectInfo(vrqObject
					.getDatabaseSection());
		} catch (Exception ex) {
			// Any load or conversion error is only printed, and the user sees no dialog.
			ex.printStackTrace();
			return;
		}
		
		if (info == null) {
			return;
		}
		
		// ConnectInfoEditorDialogを開く
		ConnectInfoEditorDialog editor = null;
		Window w = mainPanel.getParentWindow();
		// The editor needs a Frame or Dialog owner; any other window type ends the action without
		// editing.
		if (w instanceof Frame) {
			editor = new ConnectInfoEditorDialog((Frame) w, info, ConnectInfoEditorDialog.MODE_VRQ_EDITOR);
		} else if (w instanceof Dialog) {
			editor = new ConnectInfoEditorDialog((Dialog) w, info, ConnectInfoEditorDialog.MODE_VRQ_EDITOR);
		} else {
			return;
		}

		// The title is the VRQ path in brackets, for example [/data/x.vrq].
		editor.setTitle(new StringBuffer().append("[").append(vrqObject.getPath()).append("]").toString());
		editor.pack();
		// Packed before centering so that the window's size is known when it is centered.
		JideSwingUtilities.globalCenterWindow(editor);
		editor.setVisible(true);

		// Any result other than RESULT_CANCELLED counts as accepted.
		if (editor.getDialogResult() != ConnectInfoEditorDialog.RESULT_CANCELLED) {
			ConnectInfoUtilities.updateDatabaseSection(vrqObject
					.getDatabaseSection(), editor.getResultConnectInfo());
			try {
				VrqDefaultIniFileWriter vcw = new VrqDefaultIniFileWriter();
				// Writes back to the VRQ object's own file.
				vcw.save(vrqObject);
			} catch (Exception ex) {
				// A write failure is printed and also reported to the user with the file path; the
				// edited values stay only in the loaded object.
				ex.printStackTrace();
				StringBuffer sb = new StringBuffer(config
						.getString("message.error.converter.failedWriteFile"));
				sb.append("\n[").append(vrqObject.getPath()).append("]");
				JOptionPane.showMessageDialog(mainPanel.getParentWindow(), sb
						.toString(), config
						.getString("common.dialog.title.error"),
						JOptionPane.ERROR_MESSAGE);
			}
		} else {
			// なにもしない
			return;
		}
		
	}

	
	private JFileChooser createFileChooser() {

		final JFileChooser chooser = new JFileChooser(
				config.getCurrentDirectory());
		chooser.setFileFilter(new FileFilter() {

			public boolean accept(File f) {
				if (f.isDirectory()) {
					return true;
				}

				if (f.getName().endsWith(".vrq")) {
					return true;
				}

				return false;
			}

			public String getDescription() {
				return "VRQ files (*.vrq)";
			}

		});
		chooser.setDialogTitle(config.getString("common.filechooser.openVrqFile"));

		// No file is preselected, unlike the XML choosers, which suggest sql_driver.xml.
		chooser.setSelectedFile(null);
		return chooser;
	}

}
