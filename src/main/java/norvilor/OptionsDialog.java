/*
 * A modal options dialog that copies a Processor's run type, clock rate and two step flags into
 * AWT controls, and writes them back when the user confirms. show(Processor) must come first,
 * because it stores the processor that getOptions and writeOptions read and write. The dialog
 * listens to its own controls: any edit enables the write button, and a change of run type presets
 * both checkboxes. Each load and each successful write announces a one-line summary through the
 * LogListener.
 */
package norvilor;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.SystemColor;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import norvilor.util.GUIUtils;
import norvilor.util.LogListener;
import norvilor.util.Txt;
import norvilor.util.TxtBaseClass;

class OptionsDialog extends Dialog implements ActionListener, ItemListener, TextListener
{
	private GridBagLayout gbl;
	private GridBagConstraints gbc;
	/**
	 * Set by show(Processor) and null until then, so getOptions and writeOptions must not run
	 * before the first show.
	 */
	private Processor processor;

	private LogListener logging;

	private TextField clockRateTF;
	private Choice emulationChoice;
	private Checkbox interruptCheck, fastLoopCheck;
	private Button writeBtn, cancelBtn;

	/**
	 * Reloads the controls from the processor before showing, so edits left behind by a cancel are
	 * discarded on the next opening. For a modal dialog, show() blocks until the dialog is hidden.
	 */
	public void show(Processor processor)
	{
		this.processor = processor;
		getOptions();
		show();
	}

	public void getOptions()
	{
		long ts = processor.getClockRate();
		// The processor's clock rate is shown in millions, so 4000000 appears as "4.0";
		// writeOptions multiplies by 1000000 to undo this.
		float tss = (float) ts / 1000000f;

		clockRateTF.setText(Float.toString(tss));
		
		// The three run types match the three choice entries in order. Any other value leaves the
		// previous selection in place.
		switch (processor.getRunType())
		{
			case Processor.RUN_FAST:
				emulationChoice.select(TxtBaseClass.get(Txt.PREF_FAST));
				break;
			case Processor.RUN_SPEED:
				emulationChoice.select(TxtBaseClass.get(Txt.PREF_SPEED));
				break;
			case Processor.RUN_ACCURATELY:
				emulationChoice.select(TxtBaseClass.get(Txt.PREF_ACCURATELY));
				break;
		}

		writeBtn.setEnabled(false);
		interruptCheck.setState(processor.interruptOnStep());
		fastLoopCheck.setState(processor.fastLoop());
		
		updateUI();
		reportOptions();
	}

	private void updateUI()
	{
		// The clock rate is not used in fast mode, so the field is disabled there. Resetting the
		// background also clears the red error colour that writeOptions sets.
		clockRateTF.setEnabled(!emulationChoice.getSelectedItem().equals(TxtBaseClass.get(Txt.PREF_FAST)));
		clockRateTF.setBackground(SystemColor.window);
	}
	
	/**
	 * Applies the controls to the processor and returns false if the clock text does not parse.
	 * The run type is set before the parse, so a bad number still changes the run type, while the
	 * checkbox flags are written only after a valid clock rate.
	 */
	public boolean writeOptions()
	{
		String rt = emulationChoice.getSelectedItem();

		if (rt.equals(TxtBaseClass.get(Txt.PREF_FAST)))
			processor.setRunType(Processor.RUN_FAST);
		if (rt.equals(TxtBaseClass.get(Txt.PREF_SPEED)))
			processor.setRunType(Processor.RUN_SPEED);
		if (rt.equals(TxtBaseClass.get(Txt.PREF_ACCURATELY)))
			processor.setRunType(Processor.RUN_ACCURATELY);

		try
		{
			float tss = Float.valueOf(clockRateTF.getText()).floatValue();
			// For example, "2.5" becomes 2500000; the fraction below one unit is truncated by the
			// cast.
			processor.setClockRate((long) (tss * 1000000f));
			clockRateTF.setBackground(SystemColor.text);
		}
		catch (NumberFormatException nfe)
		{
			// Marks the field in light red and focuses it so the user can correct it; the dialog
			// stays open because the caller sees false.
			clockRateTF.setBackground(Color.red.brighter().brighter());
			clockRateTF.requestFocus();
			return false;
		}
		
		processor.setInterruptOnStep(interruptCheck.getState());
		processor.setFastLoop(fastLoopCheck.getState());
			
		reportOptions();

		return true;
	}

	/**
	 * Builds the summary from the controls rather than from the processor, so it reflects what is
	 * on screen. The clock text is left out in fast mode, matching the disabled field.
	 */
	public void reportOptions()
	{
		String rt = emulationChoice.getSelectedItem();
		String report = TxtBaseClass.get(Txt.PREF_REPORT) + " " +  rt;
		
		if ( ! rt.equals(TxtBaseClass.get(Txt.PREF_FAST)))
			report += " " + TxtBaseClass.get(Txt.PREF_REP_CLOCK, clockRateTF.getText());
		if (interruptCheck.getState())
			report += TxtBaseClass.get(Txt.PREF_REP_INTR);
		if (fastLoopCheck.getState())
			report += TxtBaseClass.get(Txt.PREF_REP_FAST);

		logging.announce(report);
	}
	
	/**
	 * The dialog closes only after a successful write. Cancel hides it without touching the
	 * processor, and any other action source just marks the options as changed.
	 */
	public void actionPerformed(ActionEvent ae)
	{
		if (ae.getSource() == writeBtn)
		{
			if (writeOptions())
			{
				updateUI();
				writeBtn.setEnabled(false);
				setVisible(false);
			}
		}
		else if (ae.getSource() == cancelBtn)
		{
			setVisible(false);
		}
		else
			writeBtn.setEnabled(true);
	}

	public void textValueChanged(TextEvent te)
	{
		writeBtn.setEnabled(true);
	}

	public void itemStateChanged(ItemEvent ie)
	{
		updateUI();

		if (ie.getSource() == emulationChoice)
		{
			String rt = emulationChoice.getSelectedItem();
			// Selecting the accurate mode turns interrupt-on-step on and the fast loop off; either
			// other mode does the opposite. The user can still change either box afterwards.
			interruptCheck.setState(rt.equals(TxtBaseClass.get(Txt.PREF_ACCURATELY)));
			fastLoopCheck.setState( ! rt.equals(TxtBaseClass.get(Txt.PREF_ACCURATELY)));
		}
		
		writeBtn.setEnabled(true);
	}
	
	public OptionsDialog(Frame parent, LogListener logging)
	{
		// The final true makes the dialog modal.
		super(parent, TxtBaseClass.get(Txt.TITLE_PREF), true);
		this.logging = logging;
		
		gbl = new GridBagLayout();
		gbc = new GridBagConstraints();

		gbc.anchor = GridBagConstraints.NORTH;
		setLayout(gbl);
		gbc.fill = GridBagConstraints.HORIZONTAL;

		gbc.gridx = gbc.gridy = 0;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		Label l = new Label(TxtBaseClass.get(Txt.PREF_HEADING), Label.CENTER);
		gbl.setConstraints(l, gbc);
		add(l);
		gbc.gridwidth = 1;

		gbc.gridx = 0;
		gbc.gridy++;
		l = new Label(TxtBaseClass.get(Txt.PREF_EMULATE));
		gbl.setConstraints(l, gbc);
		add(l);

		gbc.gridx++;
		emulationChoice = new Choice();
		emulationChoice.add(TxtBaseClass.get(Txt.PREF_FAST));
		emulationChoice.add(TxtBaseClass.get(Txt.PREF_SPEED));
		emulationChoice.add(TxtBaseClass.get(Txt.PREF_ACCURATELY));
		emulationChoice.addItemListener(this);
		gbl.setConstraints(emulationChoice, gbc);
		add(emulationChoice);
		
		gbc.gridy++; gbc.gridx = 0;
		l = new Label(TxtBaseClass.get(Txt.PREF_CLOCK));
		gbl.setConstraints(l, gbc);
		add(l);
		
		gbc.gridx++;
		clockRateTF = new TextField(10);
		clockRateTF.addTextListener(this);
		gbl.setConstraints(clockRateTF, gbc);
		add(clockRateTF);
		
		// gridx is still 1 here, so both checkboxes sit in the second column under the clock
		// field.
		gbc.gridy++;
		interruptCheck = new Checkbox(TxtBaseClass.get(Txt.PREF_INTERRUPT));
		interruptCheck.addItemListener(this);
		gbl.setConstraints(interruptCheck, gbc);
		add(interruptCheck);
		
		gbc.gridy++;
		fastLoopCheck = new Checkbox(TxtBaseClass.get(Txt.PREF_FAST_LOOP));
		fastLoopCheck.addItemListener(this);
		gbl.setConstraints(fastLoopCheck, gbc);
		add(fastLoopCheck);
		
		gbc.gridy++;
		// The button row spans both columns and takes all extra vertical space.
		gbc.weighty = 1.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.gridx = 0;
		gbc.gridwidth = 2;
		Panel p = new Panel();
		gbl.setConstraints(p, gbc);
		add(p);
		
		writeBtn = GUIUtils.addButtonToPanel(p, Txt.BTN_OK, this);		
		cancelBtn = GUIUtils.addButtonToPanel(p, Txt.BTN_CANCEL, this);
		
		pack();
		// Closing the window acts like Cancel: the dialog is only hidden, so it can be shown
		// again.
		addWindowListener(new Closer(this));
	}
	
	static class Closer extends WindowAdapter 
	{
		private final OptionsDialog dialog;

		public void windowClosing(WindowEvent e)
		{
			dialog.setVisible(false);
		}
		
		Closer(OptionsDialog dialog) 
		{
			this.dialog = dialog;
		}
		
	}
	
	
}
