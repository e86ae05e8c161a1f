package com.st.stm32cube.ide.mpu.linux.ide.tests;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.LockSupport;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/** Answers the dialogs by their titles and button texts, and keeps what each one said. */
public class Dialogs implements Listener {
	/** Each dialog shown, as its title, '|' and its labels' texts */
	public final List<String> shown = new ArrayList<>();
	private final Map<String, String[]> answers = new HashMap<>();
	/**
	 * Display.getCurrent() is null off the UI thread, so a Dialogs must be made on the UI thread
	 * or the constructor fails at addFilter.
	 */
	private final Display display = Display.getCurrent();

	public Dialogs() {
		// The filter sees every shell this display shows until dispose removes it, so a Dialogs
		// left undisposed keeps answering in later tests.
		display.addFilter(SWT.Show, this);
	}

	public void dispose() {
		display.removeFilter(SWT.Show, this);
	}

	/** The buttons to press in turn when a dialog with that title shows; any other gets OK. */
	public void answer(String title, String... buttons) {
		answers.put(title, buttons);
	}

	public boolean seen(String title, String text) {
		// The title is matched as a prefix of "title|labels", and an empty text matches any dialog
		// with that title.
		return shown.stream().anyMatch(s -> s.startsWith(title) && s.contains(text));
	}

	/** Runs the UI until the jobs are done and nothing is left to do */
	public void settle() {
		// Capped at 30 s so a job that never ends fails the test instead of hanging it.
		long end = System.currentTimeMillis() + 30000;
		do {
			while (display.readAndDispatch()) {
			}
			// Sleeps 20 ms between drains so the wait does not spin while jobs run off the UI
			// thread.
			LockSupport.parkNanos(20_000_000);
		} while (!Job.getJobManager().isIdle() && System.currentTimeMillis() < end);
		// One last drain runs the asyncExec work that jobs posted just before going idle.
		while (display.readAndDispatch()) {
		}
	}

	@Override
	public void handleEvent(Event event) {
		// Only shells with a parent are answered, which skips the top-level workbench window.
		if (event.widget instanceof Shell shell && shell.getParent() != null) {
			// Deferred past the Show event so the dialog has finished opening before it is read
			// and its buttons are pressed.
			display.asyncExec(() -> {
				// The dialog may have closed before this runs.
				if (shell.isDisposed()) {
					return;
				}
				StringBuilder text = new StringBuilder(shell.getText() + '|');
				List<Button> buttons = new ArrayList<>();
				collect(shell, text, buttons);
				shown.add(text.toString());
				// Takes the first answer whose key begins the title, or else "OK". If no button
				// bears a label, nothing is pressed for it.
				for (String label : answers.entrySet().stream()
						.filter(a -> shell.getText().startsWith(a.getKey())).findFirst().map(a -> a.getValue())
						.orElse(new String[] { "OK" })) {
					// '&' is stripped because it only marks a mnemonic. Disposed buttons are
					// skipped because an earlier press may have closed the dialog. Flipping the
					// selection is what makes a check box toggle.
					buttons.stream().filter(b -> !b.isDisposed() && b.getText().replace("&", "").equals(label)).forEach(b -> {
						b.setSelection(!b.getSelection());
						b.notifyListeners(SWT.Selection, new Event());
					});
				}
			});
		}
	}

	/**
	 * Labels are appended with no separator. Buttons are not searched for children, and other
	 * composites are searched depth first.
	 */
	private static void collect(Composite parent, StringBuilder text, List<Button> buttons) {
		for (Control control : parent.getChildren()) {
			if (control instanceof Label label) {
				text.append(label.getText());
			} else if (control instanceof Button button) {
				buttons.add(button);
			} else if (control instanceof Composite composite) {
				collect(composite, text, buttons);
			}
		}
	}
}
