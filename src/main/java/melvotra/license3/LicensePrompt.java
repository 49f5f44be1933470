/*
 * Builds and shows a modal license reminder dialog with a welcome message, a days-remaining bar
 * and Register and OK buttons. The static checkRenewPrompt decides whether to show it, based on
 * the days remaining reported by the LicenseManager, and hides any splash screen first. The
 * constructor chooses the message text by Type, reads the days remaining once, and lays out an
 * optional image column beside a text column. The link label goes to whichever column is present.
 * Both buttons close the dialog, and Register first runs the action the caller supplied.
 */
package melvotra.license3;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JProgressBar;
import javax.swing.JSeparator;

import melvotra.Intl;
import melvotra.gui.GridBagUtil;
import melvotra.gui.SplashScreen;
import melvotra.gui.guiDialog;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.gui.guiURLLabel;

public class LicensePrompt extends guiDialog
{
	private static final long serialVersionUID = 6973273359455994851L;

	private final LicenseManager d_lm;
	private JProgressBar progressBar;
	private guiLabel labelImg;
	private guiURLLabel labelLink;
	private guiLabel labelHeader;
	private guiLabel labelWelcome;
	private guiLabel labelDays;
	private guiLabel labelNotice;
	private JButton btnLicense;
	private JButton btnOK;

	public enum Type		{PURCHASE, RENEW};
	public LicensePrompt(JFrame frm, LicenseManager lm, Type type, String product,
			String link, int reminderLimit, Icon img, final Action regAction)
	{
		super(frm, String.format(Intl.intl("%s License"), product),
				0);
		guiPanel pane = this.getDialogPane();
		pane.setLayout(new BorderLayout());

		String msgHeader, msgWelcome, msgNotice;

		msgHeader = Intl.intl("Welcome");
		// Only the welcome text depends on the type; the header and the notice are the same for
		// PURCHASE and RENEW.
		if (type == Type.PURCHASE)
		{
			msgWelcome = String.format(Intl.intl(
					"<html>Thank you for evaluating %1$s.<br><br>If you have already purchased %1$s, please enter your site" +
					"<br>code using the <b>Register</b> button below.</html>"), product);
			msgNotice = String.format(Intl.intl(
					"<html><b>NOTICE:</b>&nbsp;&nbsp;%s will stop functioning when your license expires.</html>"), product);
		}
		else
		{
			msgWelcome = String.format(Intl.intl(
					"<html>Thank you for using %1$s.<br><br>To renew your %1$s license, click the <b>Register</b> button below.</html>"), product);
			msgNotice = String.format(Intl.intl(
					"<html><b>NOTICE:</b>&nbsp;&nbsp;%s will stop functioning when your license expires.</html>"), product);
		}
		// Read once at construction; the label and the bar do not update if the count changes
		// while the dialog is open.
		int daysLeft = lm.getDaysRemaining();

		d_lm = lm;
		labelHeader = new SmoothLabel(msgHeader);
		// Derived from the label's current font, so the family is kept and only the style and size
		// change to bold 18.
		labelHeader.setFont(labelHeader.getFont().deriveFont(Font.BOLD, 18));
		btnLicense = new JButton(Intl.intl("Register"));
		labelWelcome = new guiLabel(msgWelcome);
		labelNotice = new guiLabel(msgNotice);
		btnLicense.addActionListener(new ActionListener()
		{
			@Override public void actionPerformed(ActionEvent evt)
			{
				// The registration action runs before the dialog hides, so it executes while the
				// modal dialog is still showing.
				regAction.actionPerformed(evt);
				setVisible(false);
			}
		});
		labelImg = new guiLabel(img);
		labelLink = new guiURLLabel(link);
		labelLink.setHorizontalAlignment(guiLabel.CENTER);
		// The bar fills as the deadline nears. For example, with a limit of 30 and 12 days left
		// the value is 18, so the bar is 60% full.
		progressBar = new JProgressBar(0, reminderLimit);
		progressBar.setValue(reminderLimit - daysLeft);
		progressBar.setStringPainted(false);
		progressBar.setForeground(Color.BLUE);
		btnOK = new JButton(Intl.intl("OK"));
		// Gives OK the same preferred size as Register so the two buttons match.
		btnOK.setPreferredSize(btnLicense.getPreferredSize());
		btnOK.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				setVisible(false);
			}
		});

		guiPanel left = new guiPanel(new GridBagLayout());
		if (img != null)
		{
			GridBagUtil.add(left, labelImg,
					0, 0, 1, 1, 0, 0, 12, 0, GridBagConstraints.NONE, 1.0, 0.0);
			GridBagUtil.add(left, labelLink,
					0, 1, 1, 1, 0, 0, 12, 0, GridBagConstraints.HORIZONTAL, 1.0, 0.0);
		}

		guiLabel labelLimit = new guiLabel(String.valueOf(daysLeft) + " days left");
		labelLimit.setHorizontalAlignment(guiLabel.CENTER);
		guiPanel days = new guiPanel(new GridBagLayout());

		// The three labels sit directly above the bar as its scale: "0" on the left, the centered
		// days-left text, and the limit on the right.
		GridBagUtil.add(days, new guiLabel(String.valueOf(0)),
				0, 0, 1, 1, 0, 0, 0, 0);
		GridBagUtil.add(days, labelLimit,
				1, 0, 1, 1, 0, 0, 0, 0, GridBagConstraints.HORIZONTAL, 1.0, 0.0);
		GridBagUtil.add(days, new guiLabel(String.valueOf(reminderLimit)),
				2, 0, 1, 1, 0, 0, 0, 0);

		guiPanel right = new guiPanel(new GridBagLayout());

		GridBagUtil.add(right, labelHeader,
				0, 0, 1, 1, 0, 0, 12, 0, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.NORTHWEST);
		GridBagUtil.add(right, labelWelcome,
				0, 1, 1, 1, 0, 0, 12, 0, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.NORTHWEST);
		GridBagUtil.add(right, labelNotice,
				0, 2, 1, 1, 0, 0, 12, 0, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.NORTHWEST);
		GridBagUtil.add(right, days,
				0, 3, 1, 1, 0, 0, 2, 0, GridBagConstraints.HORIZONTAL, 0.0, 0.0, GridBagConstraints.SOUTH);
		GridBagUtil.add(right, progressBar,
				0, 4, 1, 1, 0, 0, 12, 0, GridBagConstraints.HORIZONTAL, 0.0, 0.0, GridBagConstraints.NORTH);
		if (img == null)
			GridBagUtil.add(right, labelLink,
					0, 5, 1, 1, 0, 0, 12, 0, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.NORTHWEST);
		GridBagUtil.addGlue(right);

		JButton[] buttons = {btnLicense, btnOK};
		setButtons(buttons);

		guiPanel top = new guiPanel(new GridBagLayout());
		if (img != null)
			GridBagUtil.add(top, left,
					0, 0, 1, 1, 0, 0, 0, 18, GridBagConstraints.NONE, 0.0, 0.0, GridBagConstraints.NORTHWEST);
		// The text column fills the remaining space and takes all extra horizontal weight, so the
		// image column keeps its natural width.
		GridBagUtil.add(top, right,
				1, 0, 1, 1, 0, 0, 0, 0, GridBagConstraints.BOTH, 1.0, 0.0, GridBagConstraints.NORTHWEST);

		Box all = new Box(BoxLayout.Y_AXIS);
		all.add(top);
		all.add(new JSeparator(JSeparator.HORIZONTAL));
		pane.add(all, BorderLayout.CENTER);
	}

	/** Label that paints its text antialiased. */
	private class SmoothLabel extends guiLabel
	{
		private static final long serialVersionUID = -8373797081321065252L;

		public SmoothLabel(String txt)
		{
			super(txt);
		}

		@Override
		public void paintComponent(Graphics g)
		{
		  // The cast assumes Swing passes a Graphics2D. The hint must be set before the superclass
		  // paints for the text to be drawn antialiased.
		  Graphics2D g2d = (Graphics2D)g;
		  g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
		      RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		  super.paintComponent(g);
	    }
	}

	public static void checkRenewPrompt(JFrame prnt, LicenseManager lm, String prod, String link,
			Icon img, Action regAction, int reminderLimit, SplashScreen splash)
	{
		boolean bMadePrompt = false;
		assert (lm.isAuthorized());
		int days = lm.getDaysRemaining();
		// A prompt appears only when the days remaining are at or under the limit and not exactly
		// zero. For example, with a limit of 30: 12 days prompts, 45 does not, and 0 does not.
		// Roaming licenses are skipped below.
		boolean bUnderLimit = (days <= reminderLimit && days != 0);
		if (!bMadePrompt && bUnderLimit && !lm.isRoaming())
		{
			bMadePrompt = true;
			// The splash is hidden first so it does not cover the modal dialog.
			if (splash != null)
				splash.hideSplash();

			assert (lm.isAuthorized());
			LicensePrompt clp = new LicensePrompt(prnt, lm, Type.RENEW, prod, link,
					reminderLimit, img, regAction);
			// Blocks until the user dismisses the dialog.
			clp.doModal();
		}
	}
}
