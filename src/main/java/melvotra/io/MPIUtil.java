/*
 * Gets an mpiexec executable to accept user credentials by running it as a subprocess. mpiAuth
 * first runs it with -validate; if that does not report success, it runs -whoami to prefill a user
 * name. It then loops over a password dialog, writing the entries to a -register run and
 * validating again. Every run goes through listInput, where InputCatcher threads drain stdout and
 * stderr and the stdout lines are returned. Errors are shown to the user in modal dialogs through
 * authError.
 */
package melvotra.io;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPasswordField;

import melvotra.Intl;
import melvotra.gui.GridBagUtil;
import melvotra.gui.MultiLineLabel;
import melvotra.gui.guiDialog;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.gui.guiTextField;

public class MPIUtil {
	
	/**
	 * Returns true once validation reports success, and false after a cancel or after an error has
	 * been shown.
	 */
	public static boolean mpiAuth(Window parent, File mpi, int mpiPort) {
		try {
			//1) check if already validated
			if (checkValidation(mpi, mpiPort)) {				
				return true;
			}

			List<String> listing = listInput(mpi, mpiPort, "-whoami");
			// Takes the last line of the -whoami output as the user name; empty output gives an
			// empty name.
			String name = listing.isEmpty() ? "" : listing.get(listing.size()-1);
			int sep = name.indexOf('\\');
			// Only a name with a backslash is changed: "corp\alice" becomes "CORP\alice", with the
			// domain part uppercased.
			if (0 <= sep) {
				String domain = name.substring(0, sep);
				String uname = name.substring(sep+1);
				name = String.format("%s\\%s", domain.toUpperCase(), uname);
			}
			
			//2) ask for user
			while (true) {				
				PasswordDlg dlg = new PasswordDlg(parent, name);
				// A cancel ends authentication with false; an empty user or password shows an
				// error and reopens the dialog.
				if (dlg.doModal() != guiDialog.RESULT_OK) return false;
				
				String uname = dlg.getUser();
				if (uname.isEmpty()) { //no user
					authError(parent, Intl.intl("MPI requires a user name."));
					continue;
				}
				char[] pw = dlg.getPassword();
				if (pw.length == 0) { //no password
					authError(parent, Intl.intl("MPI requires a non-blank password."));
					continue;
				}
				
				
				//3) test new user/ pass
				String[] args = getMPIArgs(mpi, mpiPort, "-register");
				
				// Runs the executable from its own directory, as listInput also does.
				Process p = Runtime.getRuntime().exec(args,null,mpi.getParentFile());
				PrintWriter stdin = new PrintWriter(p.getOutputStream());
				
				// Writes the user name and then the password twice, each on its own line, and
				// flushes before the process reads its input.
				stdin.println(uname);
				stdin.println(pw);
				stdin.println(pw);
				stdin.flush();
				//destroy all traces of password immediately
				Arrays.fill(pw, '0');
								
				// Waits until the register process ends, so the validation that follows sees its
				// result; the output lines are discarded.
				listInput(p, false); //this should also block until process is done			
				//hopefully, things went well
				if (checkValidation(mpi, mpiPort)) return true;
				
				//not valid... so show error and try again
				authError(parent, Intl.intl("The password you entered is invalid."));
			}
			
		} catch (MPIAuthException e) {
			// An empty message means validation printed no unrecognized non-empty lines, so the
			// exception's class and text are shown instead.
			String msg = e.getLocalizedMessage();
			if (msg.isEmpty()) {
				msg = formatException(e);
			}
			authError(parent, msg);
		} catch (IOException e) {			
			e.printStackTrace();
			String msg = formatException(e);
			authError(parent, msg);
		}
		return false;
	}

	private static String formatException(Exception e) {
		// Example: an IOException with message "x" gives the header, a line break, then
		// "IOException: x".
		return String.format(Intl.intl("An unknown error ocurred running mpiexec:%n%s"), e.getClass().getSimpleName()+": "+e.getLocalizedMessage());
	}

	private static void authError(Window parent, String msg) {
		JOptionPane.showMessageDialog(parent, msg, Intl.intl("Authorization Error"),JOptionPane.ERROR_MESSAGE);		
	}

	private static class MPIAuthException extends Exception{
		private static final long serialVersionUID = -2816454863114061681L;
		
		public MPIAuthException(String msg) {
			super(msg);
		}		
	}
	
	/**
	 * Run mpi with -validate and parse whether it succeeded or failed.
	 * @param mpi mpi EXE file
	 * @param mpiPort port passed to mpi
	 * @throws IOException
	 * @return true if it succeeds, false if it fails
	 * @throws MPIAuthException if neither success nor failure is reported
	 */
	private static boolean checkValidation(File mpi, int mpiPort) 
		throws IOException, MPIAuthException {
		
		List<String> listing = listInput(mpi, mpiPort, "-validate");

		//parse it
		String exceptionMsg = "";
		// Each line is echoed to stdout. The first line that starts with SUCCESS or FAIL, in any
		// case, decides the result, so ["warn", "FAILED"] returns false. Other non-empty lines are
		// gathered, newline-joined, into the exception thrown when neither marker appears.
		for (String line : listing) {
			System.out.println(line);
			if (line.toUpperCase().startsWith("SUCCESS")) return true;
			
			if (line.toUpperCase().startsWith("FAIL")) return false;
			
			if (line.isEmpty()) continue;
			
			if (!exceptionMsg.isEmpty()) exceptionMsg+="\n";
			exceptionMsg += line;			
		}
		throw new MPIAuthException(exceptionMsg);
	}

	private static List<String> listInput(File mpi, int port, String mpiArgument) throws IOException {
		String[] args = getMPIArgs(mpi, port, mpiArgument);
		File dir = mpi.getParentFile();
		
		// Runs the command from the executable's directory and collects its stdout lines.
		Process p = Runtime.getRuntime().exec(args,null,dir);
		return listInput(p, false);			
	}
	
	private static List<String> listInput(Process p, boolean inline)
			throws IOException {				
		
		InputCatcher inCatcher = new InputCatcher(p.getInputStream());
		// Inline mode reads stdout to its end and then stderr, both on the calling thread.
		if (inline) {//inline catches
			inCatcher.run();
			
			//error catch
			new InputCatcher(p.getErrorStream()).run();
		}else{//thread catches
			// Two threads drain stdout and stderr at the same time, so the process cannot stall on
			// a full pipe while waitFor blocks. Both threads are joined afterward, so the list is
			// complete before it is returned; interrupts are ignored.
			Thread tIn = new Thread(inCatcher);
			Thread tErr = new Thread(new InputCatcher(p.getErrorStream()));
			tIn.start();
			tErr.start();
			try {
				p.waitFor();
			}catch (InterruptedException e) {}
			try {
				tIn.join();
			}catch (InterruptedException e) {}
			try {
				tErr.join();
			}catch (InterruptedException e) {}
		}
		// Only a read error on stdout is rethrown; stderr lines are read and then dropped.
		if (inCatcher.d_caughtError != null) throw inCatcher.d_caughtError;
		
		return inCatcher.d_input;
	}

	/**
	 * Collects a stream's lines in order and keeps any IOException for the caller to check after
	 * the thread has finished.
	 */
	private static class InputCatcher implements Runnable{
		private final List<String> d_input;
		private final InputStream d_stream;
		private IOException d_caughtError = null;
	
		public InputCatcher(InputStream is) {
			d_stream = is;
			d_input = new ArrayList<>();
		}
	
		@Override
		public void run() {
			try {			
				BufferedReader reader = 
						new BufferedReader(new InputStreamReader(d_stream));
				
				String line = null;
				while((line = reader.readLine()) != null) {
					d_input.add(line);
				}
			}catch (IOException e) {
				d_caughtError = e;
			}
		}
	}

	/**
	 * Build the command line for running mpi with an argument
	 */
	private static String[] getMPIArgs(File mpi, int mpiPort, String arg) {
		// Example: port 52401 with "-validate" gives [absolute path, "-validate", "-port",
		// "52401"].
		return new String[]{
				mpi.getAbsolutePath(),
				arg,
				"-port",
				Integer.toString(mpiPort)};
	}
	
	/**
	 * A modal form with a header, a user field prefilled with the given name and a masked password
	 * field.
	 */
	private static class PasswordDlg extends guiDialog {
		private static final long serialVersionUID = -4028143458450843400L;
		
		private final JPasswordField d_password;
		private final guiTextField d_user;
		
		public PasswordDlg(Window owner, String username) {
			super(owner, Intl.intl("Enter Password"), OK_BUTTON | CANCEL_BUTTON);
			
			MultiLineLabel header = new MultiLineLabel(Intl.intl("Please enter a password for MPI to start processes on your computer."));
			header.setColumns(30);
			guiLabel userLabel = new guiLabel(Intl.intl("Username:"));
			guiLabel passLabel = new guiLabel(Intl.intl("Password:"));
			
			
			d_user = new guiTextField(username);
			d_password = new JPasswordField();
			d_password.setEchoChar('*');
			
			guiPanel panel = getDialogPane();
			panel.setLayout(new GridBagLayout());
			
			GridBagUtil.add(panel, header, 0, 0, 2, 1, 0, 0, 12, 0,
					GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
			GridBagUtil.add(panel, userLabel, 0, 1, 1, 1, 0, 0, 12, 6,
					GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
			GridBagUtil.add(panel, d_user, 1, 1, 1, 1, 0, 0, 12, 0,
					GridBagConstraints.HORIZONTAL, 1.0, 0.0, GridBagConstraints.WEST);
			GridBagUtil.add(panel, passLabel, 0, 2, 1, 1, 0, 0, 0, 6,
					GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.WEST);
			GridBagUtil.add(panel, d_password, 1, 2, 1, 1, 0, 0, 0, 0,
					GridBagConstraints.HORIZONTAL, 1.0, 0.0, GridBagConstraints.WEST);
			
			//force user cursor
			addWindowFocusListener(new WindowAdapter() {
			    @Override
			    public void windowGainedFocus(WindowEvent e) {
			    	// Focus moves to the user field each time the window gains focus, not only
			    	// when it first opens.
			    	d_user.requestFocusInWindow();
			    }
			});
		}
		
		/**
		 * JPasswordField returns a new array on each call, so the caller can zero-fill its copy
		 * without touching the field.
		 */
		public char[] getPassword() {
			return d_password.getPassword();
		}
		
		public String getUser() {return d_user.getValue();}

		
	}
	
	/**
	 * Runs mpiAuth with no parent window, on port 52401, using the path in the first argument or a
	 * built-in default.
	 */
	public static void main(String[] args) {
		File mpi = new File(args.length > 0 ? args[0] : "C:\\Program Files\\EltaBex 2011\\fds64\\mpiexec.exe");
		
		mpiAuth(null, mpi, 52401);
	}
}
