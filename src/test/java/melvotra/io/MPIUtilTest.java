/*
 * Drives MPIUtil.mpiAuth on a worker thread while the test answers its Swing dialogs. A shell
 * script exports two environment variables, naming an accounts file and a credentials file, and
 * then runs the mpiexec program with the same arguments. Each wrong answer must bring an error box
 * with a set message, followed by a new password prompt. Once the right answer is accepted, a
 * later call returns true without asking, until the credentials file is deleted; after that,
 * Cancel makes the call return false.
 */
package melvotra.io;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.FutureTask;

import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import melvotra.gui.ShownDialogs;
import melvotra.gui.guiTextField;

class MPIUtilTest {
	/**
	 * mpiAuth blocks on modal dialogs, so it runs off the test thread; the task's get waits for
	 * its result, and the test reaches the dialogs through the event thread.
	 */
	private static FutureTask<Boolean> auth(File mpi) {
		FutureTask<Boolean> task = new FutureTask<>(() -> MPIUtil.mpiAuth(null, mpi, 8677));
		new Thread(task).start();
		return task;
	}

	/** Answers the password dialog, then checks and closes the error it gives (none when null) */
	private static void answer(String user, String password, String error) throws Exception {
		// The prompt must be found before its fields are filled; invokeAndWait makes both setText
		// calls finish on the event thread before OK is clicked.
		Dialog dlg = ShownDialogs.await("Enter Password");
		SwingUtilities.invokeAndWait(() -> {
			ShownDialogs.find(dlg, guiTextField.class).get(0).setText(user);
			ShownDialogs.find(dlg, JPasswordField.class).get(0).setText(password);
		});
		ShownDialogs.click(dlg, "OK");
		if(error == null) return;
		// After a wrong answer the error box comes before the next prompt, and setting its value
		// to OK closes it so that mpiAuth can ask again.
		JOptionPane pane = ShownDialogs.find(ShownDialogs.await("Authorization Error"), JOptionPane.class).get(0);
		assertEquals(error, pane.getMessage());
		SwingUtilities.invokeAndWait(() -> pane.setValue(JOptionPane.OK_OPTION));
	}

	@Test
	void mpiAuthAsksUntilTheStandInValidates(@TempDir Path dir) throws Exception {
		// The accounts line gives the domain part in upper case, while the answers below give it
		// in lower case and still succeed, so that part is matched without regard to case.
		Path accounts = Files.writeString(dir.resolve("accounts"), "PC\\bob:secret\n");
		Path creds = dir.resolve("creds");
		// The script exports both paths, then replaces itself with the program and passes on every
		// argument through "$@".
		File mpi = Files.writeString(dir.resolve("mpiexec"), "#!/bin/sh\nexport MPIEXEC_ACCOUNTS='" + accounts
				+ "' MPIEXEC_CREDENTIALS='" + creds + "'\nexec '" + new File("stubs/mpiexec").getAbsolutePath()
				+ "' \"$@\"\n").toFile();
		// Without the executable bit, the script could not be launched as a program.
		mpi.setExecutable(true);

		FutureTask<Boolean> auth = auth(mpi);
		answer("", "secret", "MPI requires a user name.");
		answer("pc\\bob", "", "MPI requires a non-blank password.");
		answer("pc\\bob", "wrong", "The password you entered is invalid.");
		answer("pc\\bob", "secret", null);
		assertTrue(auth.get(20, SECONDS));
		// validated now: true without asking
		assertTrue(auth(mpi).get(20, SECONDS));

		// Removing the credentials file undoes the earlier validation, so the next call prompts
		// again.
		Files.delete(creds);
		auth = auth(mpi);
		ShownDialogs.click(ShownDialogs.await("Enter Password"), "Cancel");
		assertFalse(auth.get(20, SECONDS));
	}
}
