/*
 * Opens LicensePrompt dialogs on threads of their own, because doModal blocks its caller, and
 * inspects them through the event thread: the labels, the days bar, the link and the image when
 * one is given. Register must run the action once and close the prompt, while OK must close it
 * without running the action. checkRenewPrompt must also return without showing any prompt in two
 * runs. In the first, assertions are on and the precondition fails. In the second, a separate
 * class loader runs it with assertions off.
 */
package melvotra.license3;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.net.URLClassLoader;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import eltabex.EltaBexLM;
import melvotra.gui.ShownDialogs;
import melvotra.gui.guiURLLabel;

class LicensePromptTest {
	private static final String LINK = "https://eltabex.example/buy";
	/**
	 * Serves as the bar's maximum and appears as the last of the three number labels.
	 */
	private static final int LIMIT = 30;

	/**
	 * An action that only counts its runs, so the tests can tell whether Register fired it.
	 */
	private static Action count(AtomicInteger runs) {
		return new AbstractAction() {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				runs.incrementAndGet();
			}
		};
	}

	/** Opens EltaBex's prompt as checkRenewPrompt does: made and shown modal on the caller's thread. */
	private static Thread open(LicensePrompt.Type type, Icon img, Action reg) {
		// The thread ends only when doModal returns, which is what checkClosed waits for.
		Thread t = new Thread(() -> new LicensePrompt(null, EltaBexLM.getInstance(), type, "EltaBex", LINK, LIMIT,
				img, reg).doModal());
		t.start();
		return t;
	}

	/** Checks what the prompt shows; the refused licence has 0 days left, so the bar is full. */
	private static void checkShown(Dialog dlg, String welcome) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// Label texts in component order; the welcome text is matched as a part because it
			// sits inside a longer message.
			List<String> texts = ShownDialogs.find(dlg, JLabel.class).stream().map(JLabel::getText).toList();
			assertTrue(texts.stream().anyMatch(s -> s != null && s.contains(welcome)), texts::toString);
			// The labels 0, 0 days left and the limit must follow one another in that order; with
			// 0 days left the bar's value equals its maximum of 30.
			assertTrue(Collections.indexOfSubList(texts, List.of("0", "0 days left", "" + LIMIT)) >= 0, texts::toString);
			JProgressBar bar = ShownDialogs.find(dlg, JProgressBar.class).get(0);
			assertEquals(LIMIT, bar.getMaximum());
			assertEquals(LIMIT, bar.getValue());
			guiURLLabel link = ShownDialogs.find(dlg, guiURLLabel.class).get(0);
			// isShowing confirms that the link is on screen and not only present in the component
			// tree.
			assertTrue(link.isShowing());
			assertEquals(LINK, link.getToolTipText());
		});
	}

	private static void checkClosed(Thread t, Dialog dlg) throws Exception {
		// Waits up to ten seconds; a thread still alive after that means the modal call never
		// returned.
		t.join(10000);
		assertFalse(t.isAlive());
		assertFalse(dlg.isShowing());
	}

	@Test
	void purchasePromptWithImageRegisterRunsTheActionAndCloses() throws Exception {
		AtomicInteger runs = new AtomicInteger();
		// A blank 32 by 32 image that is matched by identity below.
		Icon img = new ImageIcon(new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB));
		Thread t = open(LicensePrompt.Type.PURCHASE, img, count(runs));
		Dialog dlg = ShownDialogs.await("EltaBex License");
		checkShown(dlg, "Thank you for evaluating EltaBex.");
		SwingUtilities.invokeAndWait(() -> assertTrue(ShownDialogs.find(dlg, JLabel.class).stream()
				.anyMatch(l -> l.getIcon() == img && l.isShowing())));
		ShownDialogs.click(dlg, "Register");
		checkClosed(t, dlg);
		assertEquals(1, runs.get());
	}

	@Test
	void renewPromptWithoutImageOkCloses() throws Exception {
		AtomicInteger runs = new AtomicInteger();
		Thread t = open(LicensePrompt.Type.RENEW, null, count(runs));
		Dialog dlg = ShownDialogs.await("EltaBex License");
		checkShown(dlg, "To renew your EltaBex license");
		ShownDialogs.click(dlg, "OK");
		checkClosed(t, dlg);
		assertEquals(0, runs.get());
	}

	/** checkRenewPrompt as the program runs, without assertions: in a class loader of its own. */
	private static void checkRenewPromptAsShipped(Action reg) throws Exception {
		// The location of the compiled classes, so that the new loader reads the same class files.
		URL classes = LicensePrompt.class.getProtectionDomain().getCodeSource().getLocation();
		// With the platform loader as parent, the program's classes load again through cl and take
		// its assertion setting instead of the test's; the try block closes the loader afterwards.
		try(URLClassLoader cl = new URLClassLoader(new URL[] {classes}, ClassLoader.getPlatformClassLoader())) {
			// This must come before loadClass, because a class's assertion status is fixed when
			// the class is initialised.
			cl.setDefaultAssertionStatus(false);
			Class<?> prompt = cl.loadClass(LicensePrompt.class.getName());
			Object lm = cl.loadClass(EltaBexLM.class.getName()).getMethod("getInstance").invoke(null);
			// The program's own parameter types must come from cl to match the method in that
			// loader; JFrame, Icon and Action are platform classes shared by both loaders.
			prompt.getMethod("checkRenewPrompt", JFrame.class, cl.loadClass(LicenseManager.class.getName()),
					String.class, String.class, Icon.class, Action.class, int.class,
					cl.loadClass("melvotra.gui.SplashScreen")).invoke(null, null, lm, "EltaBex", LINK, null, reg, LIMIT, null);
		}
	}

	@Test
	void noRenewPromptWhenNotAuthorisedOrNoDaysLeft() throws Exception {
		AtomicInteger runs = new AtomicInteger();
		// a prompt would be modal and keep the call from returning
		assertTimeoutPreemptively(Duration.ofSeconds(20), () -> {
			// with assertions on, the refused licence stops at the precondition that it is authorised
			assertThrows(AssertionError.class, () -> LicensePrompt.checkRenewPrompt(null, EltaBexLM.getInstance(),
					"EltaBex", LINK, null, count(runs), LIMIT, null));
			// as the program runs, the refused licence has no days left
			checkRenewPromptAsShipped(count(runs));
		});
		// Neither call may run the register action.
		assertEquals(0, runs.get());
	}
}
