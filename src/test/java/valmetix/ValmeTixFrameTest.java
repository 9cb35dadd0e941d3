/*
 * Drives the frame end to end through its real Swing components, with a receiver script running as
 * a separate process on a named serial port and saving what arrives into a temporary folder. Tests
 * find widgets by class and tooltip text through the recursive find helpers. They act with doClick
 * or through the frame's own JFileChooser, then read results from the log text area and progress
 * bar. All Swing access goes through onEdt, and await re-checks a condition there until it holds.
 * tearDown stops every receiver a test started and disposes the frame, so each test leaves nothing
 * running.
 */
package valmetix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import jssc.SerialPort;
import jssc.SerialPortEvent;

/**
 * Drives the frame as a user does, with stubs/plus4-receiver.sh as the receiving machine. Needs
 * root, socat and a display (README's test command). Never selects /dev/ttyS0.
 */
public class ValmeTixFrameTest {

    /**
     * A fresh folder per test, deleted afterwards; both the sent files and each receiver's save
     * folder live under it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Every receiver process a test started, kept so tearDown can stop them all; a test that stops
     * one early leaves it in the list.
     */
    private final List<Process> receivers = new ArrayList<>();
    /**
     * Set by newFrame, or by the main test once the frame shows; stays null in a test that fails
     * before either, which tearDown checks before disposing.
     */
    private ValmeTixFrame frame;

    @After
    public void tearDown() throws Exception {
        for (Process receiver : receivers) {
            stopReceiver(receiver);
        }
        if (frame != null) {
            // Disposal runs on the event dispatch thread and waits up to 20 seconds through onEdt.
            onEdt(() -> { frame.dispose(); return null; });
        }
    }

    @Test
    public void mainShowsSplashThenCentredFrameUnderNimbus() throws Exception {
        // main runs on its own thread because it blocks while the splash is up;
        // InterruptedException is rethrown unchecked because a Runnable cannot throw checked
        // exceptions.
        Thread main = new Thread(() -> {
            try {
                ValmeTixFrame.main(new String[0]);
            } catch (InterruptedException ex) {
                throw new RuntimeException(ex);
            }
        });
        long start = System.currentTimeMillis();
        main.start();
        await(() -> windowShowing(SplashScreen.class) != null);
        assertEquals(new Dimension(586, 140), windowShowing(SplashScreen.class).getSize());
        // join gives up after 10 seconds, and the elapsed check then requires at least 4000 ms
        // since start.
        main.join(10000);
        assertTrue(System.currentTimeMillis() - start >= 4000);
        await(() -> windowShowing(ValmeTixFrame.class) != null);
        frame = (ValmeTixFrame) windowShowing(ValmeTixFrame.class);
        assertEquals("RS232 file sender v1.1", frame.getTitle());
        assertEquals("Nimbus", UIManager.getLookAndFeel().getName());
        assertEquals(null, windowShowing(SplashScreen.class));
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        // Centring uses integer halves, e.g. a 1920x1080 screen and an 800x600 frame give (560,
        // 240).
        assertEquals(new Point(screen.width / 2 - frame.getWidth() / 2, screen.height / 2 - frame.getHeight() / 2),
                frame.getLocation());
        assertTrue(log().startsWith("RS232 File Sender v1.1 for Commodore Plus/4"));
    }

    @Test
    public void rescanListsAPortThatAppearedAfterStart() throws Exception {
        newFrame();
        String port = "/dev/ttyUSB91";
        // The port must be absent before its receiver starts, so finding it later proves the
        // rescan picked it up.
        assertFalse(ports().contains(port));
        // Open file is enabled exactly when the port list is non-empty.
        assertEquals(ports().isEmpty(), !button("Open file").isEnabled());
        startReceiver(port);
        onEdt(() -> { button("Look for available serial ports").doClick(); return null; });
        assertTrue(ports().contains(port));
        assertTrue(button("Open file").isEnabled());
    }

    @Test
    public void openFileLocksThePortChoiceAndCancellingChangesNothing() throws Exception {
        startReceiver("/dev/ttyUSB92");
        newFrame();
        // Snapshot of the four enabled states; cancelling the dialog must leave them identical.
        List<Boolean> before = buttonStates();
        chooseFile(null);
        assertEquals(before, buttonStates());
        File file = tmp.newFile("a.prg");
        Files.write(file.toPath(), new byte[10]);
        chooseFile(file);
        await(() -> log().contains("Size: 10 bytes"));
        // The frame ends each log line with "\n\r", and choosing a file must put these lines at
        // the very start of the log.
        assertTrue(log().startsWith("Selected file:\n\r" + file.getPath() + "\n\r"));
        assertFalse(find(JComboBox.class, "Select serial port").isEnabled());
        assertFalse(button("Look for available serial ports").isEnabled());
        assertFalse(button("Open file").isEnabled());
        assertTrue(button("Send file").isEnabled());
    }

    @Test
    public void sendSavesTheFileResetClearsAndASecondFileIsSaved() throws Exception {
        String port = "/dev/ttyUSB93";
        File received = startReceiver(port);
        newFrame();
        byte[] data = send(port, "mygame-final.prg", 3000);
        // The file name "mygame-final.prg" must be announced as MYGAME-FINAL,P,W, and the receiver
        // must save it as MYGAME-FINAL.
        assertTrue(log().contains("Sending file name: \"MYGAME-FINAL,P,W\"\n\r"));
        assertTrue(log().contains("Ready! Sent bytes: 3000\n\r"));
        // The bar reaches 100 after the send call returns, so this waits rather than asserting at
        // once.
        await(() -> find(JProgressBar.class, null).getValue() == 100);
        assertReceived(new File(received, "MYGAME-FINAL"), data);

        onEdt(() -> { button("Reset").doClick(); return null; });
        assertEquals("", log());
        assertEquals("", find(JProgressBar.class, null).getString());
        assertEquals(0, find(JProgressBar.class, null).getValue());
        assertTrue(find(JComboBox.class, "Select serial port").isEnabled());
        assertTrue(button("Look for available serial ports").isEnabled());
        assertTrue(button("Open file").isEnabled());
        assertFalse(button("Send file").isEnabled());

        // The same port and receiver are reused, so the first send must have left the port closed
        // and usable.
        data = send(port, "second.prg", 500);
        assertReceived(new File(received, "SECOND.PRG"), data);
    }

    @Test
    public void sendToAPortThatHasGoneLogsTheExceptionAndKeepsSendOn() throws Exception {
        String port = "/dev/ttyUSB94";
        startReceiver(port);
        newFrame();
        // newFile creates an empty file, which is enough because the send fails before any data
        // goes out.
        choosePortAndFile(port, tmp.newFile("gone.prg"));
        // The receiver is stopped after the port was selected, so the device disappears between
        // choosing and sending.
        stopReceiver(receivers.get(0));
        onEdt(() -> { button("Send file").doClick(); return null; });
        assertTrue(log().contains("jssc.SerialPortException: Port name - " + port));
        assertTrue(button("Send file").isEnabled());
        assertFalse(button("Cancel sending").isEnabled());
    }

    @Test
    public void cancelStopsTheSendAndClosesThePort() throws Exception {
        String port = "/dev/ttyUSB95";
        startReceiver(port);
        newFrame();
        File file = tmp.newFile("big.prg");
        // Five million bytes keep the transfer running long enough for the cancel click to land
        // mid-send.
        Files.write(file.toPath(), new byte[5_000_000]);
        choosePortAndFile(port, file);
        onEdt(() -> { button("Send file").doClick(); return null; });
        // Progress text starting with "Sent bytes" shows the transfer has begun.
        await(() -> find(JProgressBar.class, null).getString().startsWith("Sent bytes"));
        onEdt(() -> { button("Cancel sending").doClick(); return null; });
        await(() -> log().contains("Closing serial port " + port + "... Done!"));
        assertTrue(log().contains("Cancelling...\n\r"));
        assertFalse(button("Cancel sending").isEnabled());
        assertTrue(button("Exit").isEnabled());
        assertTrue(button("Reset").isEnabled());
        Matcher sent = Pattern.compile("Ready! Sent bytes: (\\d+)").matcher(log());
        assertTrue(sent.find());
        // A count below the file length proves the cancel stopped the transfer early.
        assertTrue(Integer.parseInt(sent.group(1)) < file.length());
        // After a pause the close line must still be last, so nothing is written to the log once
        // the port is closed.
        Thread.sleep(500);
        assertTrue(log().endsWith("Closing serial port " + port + "... Done!\n\r"));
    }

    @Test
    public void serialEventLogsOnlyCtsChanges() throws Exception {
        newFrame();
        SerialPort port = new SerialPort("/dev/ttyUSB96");
        // Clears the log so that only the event lines remain; serialEvent itself is called from
        // the test thread.
        onEdt(() -> { find(JTextArea.class, null).setText(""); return null; });
        frame.serialEvent(new SerialPortEvent(port, SerialPort.MASK_CTS, 1));
        frame.serialEvent(new SerialPortEvent(port, SerialPort.MASK_CTS, 0));
        frame.serialEvent(new SerialPortEvent(port, SerialPort.MASK_DSR, 1));
        // The extra space after ON keeps both lines aligned; the DSR event adds nothing.
        assertEquals("CTS - ON  | Sending...\n\rCTS - OFF | Sending suspended...\n\r", log());
    }

    /** Chooses the port, opens a file of random bytes under that name and sends it to the end. */
    private byte[] send(String port, String name, int size) throws Exception {
        // Random content means the byte-for-byte comparison catches loss, reordering or
        // corruption.
        byte[] data = new byte[size];
        new Random().nextBytes(data);
        File file = new File(tmp.getRoot(), name);
        Files.write(file.toPath(), data);
        choosePortAndFile(port, file);
        onEdt(() -> { button("Send file").doClick(); return null; });
        // A send counts as finished when the port-closed line appears.
        await(() -> log().contains("Closing serial port " + port + "... Done!"));
        return data;
    }

    private void assertReceived(File file, byte[] data) throws Exception {
        // The receiver writes on its own schedule, so this waits for the full length before
        // comparing contents.
        await(() -> file.length() == data.length);
        assertArrayEquals(data, Files.readAllBytes(file.toPath()));
    }

    private void choosePortAndFile(String port, File file) throws Exception {
        // The item is selected by its string value, which must equal a listed port name.
        onEdt(() -> { find(JComboBox.class, "Select serial port").setSelectedItem(port); return null; });
        chooseFile(file);
    }

    /** Clicks Open file, then approves the file in the frame's own dialog, or cancels it for null. */
    private void chooseFile(File file) throws Exception {
        // invokeLater rather than onEdt because doClick opens a modal dialog and does not return
        // until it closes, so onEdt would hit its timeout.
        SwingUtilities.invokeLater(() -> button("Open file").doClick());
        // Later onEdt calls still run while the dialog is open because a modal dialog keeps
        // pumping events.
        await(() -> chooser() != null);
        onEdt(() -> {
            JFileChooser chooser = chooser();
            if (file == null) {
                chooser.cancelSelection();
            } else {
                chooser.setSelectedFile(file);
                chooser.approveSelection();
            }
            return null;
        });
        // For a real file this also waits for Send file to become enabled, so callers see the
        // post-selection state.
        await(() -> chooser() == null && (file == null || button("Send file").isEnabled()));
    }

    private JFileChooser chooser() {
        for (Window window : Window.getWindows()) {
            // Only showing windows are searched, so once the dialog closes this returns null.
            JFileChooser chooser = window.isShowing() ? find(window, JFileChooser.class, null) : null;
            if (chooser != null) {
                return chooser;
            }
        }
        return null;
    }

    /** Starts the stand-in receiver on its own port and returns the folder it saves into. */
    private File startReceiver(String port) throws Exception {
        // Each receiver gets its own folder, so files from different tests never collide.
        File dir = tmp.newFolder();
        // Merging stderr lets the single readLine see the script's first output from either
        // stream.
        Process receiver = new ProcessBuilder("bash", "stubs/plus4-receiver.sh", port, dir.getPath())
                .redirectErrorStream(true).start();
        receivers.add(receiver);
        // Blocks until the script prints its first line, so the port exists before the caller goes
        // on; the line itself is discarded.
        new BufferedReader(new InputStreamReader(receiver.getInputStream())).readLine();
        return dir;
    }

    private static void stopReceiver(Process receiver) throws Exception {
        receiver.destroy();
        // Waits up to 10 seconds and then returns whether or not the process has exited.
        receiver.waitFor(10, TimeUnit.SECONDS);
    }

    private void newFrame() throws Exception {
        // The frame is built and shown on the event dispatch thread, and the created instance
        // comes back through onEdt.
        frame = onEdt(() -> {
            ValmeTixFrame created = new ValmeTixFrame();
            created.setVisible(true);
            return created;
        });
    }

    private List<Boolean> buttonStates() {
        // The order of the four states matters because the lists are compared with equals.
        return List.of(find(JComboBox.class, "Select serial port").isEnabled(),
                button("Look for available serial ports").isEnabled(), button("Open file").isEnabled(),
                button("Send file").isEnabled());
    }

    private List<Object> ports() {
        JComboBox<?> box = find(JComboBox.class, "Select serial port");
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < box.getItemCount(); i++) {
            items.add(box.getItemAt(i));
        }
        return items;
    }

    private String log() {
        return find(JTextArea.class, null).getText();
    }

    private JButton button(String tip) {
        return find(JButton.class, tip);
    }

    private <T extends JComponent> T find(Class<T> type, String tip) {
        return find(frame, type, tip);
    }

    /** The first component of the type under the container, with the tooltip unless it is null. */
    private static <T extends JComponent> T find(Container container, Class<T> type, String tip) {
        for (Component child : container.getComponents()) {
            if (type.isInstance(child) && (tip == null || tip.equals(((JComponent) child).getToolTipText()))) {
                return type.cast(child);
            }
            T found = child instanceof Container ? find((Container) child, type, tip) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Returns the first showing window of the given class, or null when none is visible.
     */
    private static Window windowShowing(Class<? extends Window> type) {
        for (Window window : Window.getWindows()) {
            if (type.isInstance(window) && window.isShowing()) {
                return window;
            }
        }
        return null;
    }

    private static <T> T onEdt(Callable<T> call) throws Exception {
        // FutureTask carries the result back, and get rethrows a failure as ExecutionException or
        // gives TimeoutException after 20 seconds.
        FutureTask<T> task = new FutureTask<>(call);
        SwingUtilities.invokeLater(task);
        return task.get(20, TimeUnit.SECONDS);
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        // The condition is evaluated at least once before the 30-second deadline is checked, then
        // re-checked every 50 ms.
        long end = System.currentTimeMillis() + 30000;
        while (!onEdt(condition)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }
}
