package com.BriveVan;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/** Test helpers: drive the modal dialogs as a user would, and run a main class in its own JVM. */
public final class Gui {

	/** The first component of this type in c (c included) whose text is text, or any if text is null. */
	public static <T extends Component> T find(Component c, Class<T> type, String text) {
		// When text is given, c is cast to AbstractButton, so pass a text only for button types;
		// any other type then throws ClassCastException.
		if (type.isInstance(c) && (text == null || text.equals(((AbstractButton) c).getText()))) return type.cast(c);
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				T found = find(child, type, text);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** Waits for a showing dialog that holds this kind of component, 10 s at most. */
	public static JDialog await(Class<? extends Component> type, String text) throws InterruptedException {
		// 200 tries, 50 ms apart: about 10 s in all.
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows()) {
				// Window.getWindows also lists hidden and disposed dialogs; isShowing leaves them
				// out.
				if (w instanceof JDialog && w.isShowing() && find(w, type, text) != null) return (JDialog) w;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog with " + type.getSimpleName() + " " + text);
	}

	/** Clicks the button of a showing dialog (on the event thread, without waiting) and returns the dialog. */
	public static JDialog click(String button) throws InterruptedException {
		JDialog dialog = await(AbstractButton.class, button);
		AbstractButton b = find(dialog, AbstractButton.class, button);
		// Not invokeAndWait: the click may open a modal message box that returns only once closed,
		// and this thread must close it.
		SwingUtilities.invokeLater(b::doClick);
		return dialog;
	}

	/** Waits for a message box, closes it and returns its message. */
	public static String closeMessage() throws InterruptedException {
		JDialog dialog = await(JOptionPane.class, null);
		String message = String.valueOf(find(dialog, JOptionPane.class, null).getMessage());
		SwingUtilities.invokeLater(find(dialog, AbstractButton.class, null)::doClick);
		return message;
	}

	/** Types text into the private text field of that name. */
	public static void type(Object dialog, String field, String text) throws Exception {
		// getDeclaredField sees only the fields declared by the dialog's own class, not inherited
		// ones.
		Field f = dialog.getClass().getDeclaredField(field);
		f.setAccessible(true);
		((JTextComponent) f.get(dialog)).setText(text);
	}

	/** Runs main in its own JVM, in dir, with the test's class path; returns its output and error output. */
	public static String java(File dir, List<String> jvmOptions, Class<?> main, String... args) throws Exception {
		List<String> command = new ArrayList<String>();
		command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		command.add("-Dfile.encoding=UTF-8");
		command.addAll(jvmOptions);
		command.addAll(Arrays.asList("-cp", System.getProperty("java.class.path"), main.getName()));
		command.addAll(Arrays.asList(args));
		// Error output is merged, so one stream carries both and reading it to its end drains the
		// child.
		Process p = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).start();
		// readAll returns only at end of output, so a child that keeps its output open blocks here
		// before the 30 s limit starts.
		byte[] out = readAll(p);
		// On time-out the process is left running.
		if (!p.waitFor(30, TimeUnit.SECONDS)) throw new AssertionError("still running: " + command);
		return new String(out, "UTF-8");
	}

	private static byte[] readAll(Process p) throws Exception {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = p.getInputStream().read(buf)) != -1;) out.write(buf, 0, n);
		return out.toByteArray();
	}
}
