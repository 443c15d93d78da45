import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileFilter;

/**
 * Drives the editor as GeoEditor.main builds it: actions run on the event thread, and the modal
 * dialogs they open are answered the way a user would, by clicking their buttons.
 */
final class Editor {
    static final File DIR = new File("target/regions");

    private static boolean cleaned;

    static GeoEditorFrame start() throws Exception {
        if (!cleaned) {
            cleaned = true;
            DIR.mkdirs();
            // Images cached on disk by an earlier run would stand in for this run's regions.
            for (File f : new File("img").listFiles((d, n) -> n.startsWith("Img_"))) f.delete();
        }
        edt(() -> GeoEditor.main(new String[0]));
        GeoEditorFrame frame = GeoEditorFrame.getInstance();
        if (!frame.isShowing()) edt(() -> frame.setVisible(true));
        return frame;
    }

    /** Writes a test region under this name and opens it. */
    static GeoEditorFrame open(String name) throws Exception {
        start();
        return open(RegionFiles.write(new File(DIR, name), name.endsWith(".l2j"), true));
    }

    /** Opens a region file through File > Open, with the filter of its format. */
    static GeoEditorFrame open(File file) throws Exception {
        GeoEditorFrame frame = start();
        run(() -> menuItem(frame, "Open").doClick(),
                chooser(file, file.getName().endsWith(".l2j") ? "L2j" : "L2Off"));
        // A new region starts with no cell selected, as at program start or after a ctrl-click.
        edt(frame.cellList::clearSelection);
        return frame;
    }

    /** A file in DIR that stands for a full disk: every write to it fails. */
    static File full(String name) throws IOException {
        File link = new File(DIR, name);
        link.delete();
        Files.createSymbolicLink(link.toPath(), Paths.get("/dev/full"));
        return link;
    }

    static void edt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    /** Selects grid cell (x, y) as a click on the grid does. */
    static void select(int x, int y) throws Exception {
        edt(() -> GeoEditorFrame.getInstance().cellList.setSelectedIndex(y * 2048 + x));
    }

    static AbstractButton menuItem(GeoEditorFrame frame, String text) {
        return button(frame.getJMenuBar().getMenu(0).getPopupMenu(), text);
    }

    /** The first component of the given type under root that passes the test. */
    static <T> T find(Container root, Class<T> type, Predicate<T> test) {
        for (Component c : root.getComponents()) {
            if (type.isInstance(c) && test.test(type.cast(c))) return type.cast(c);
            if (c instanceof Container) {
                T found = find((Container) c, type, test);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The panel framed with this title. */
    static JPanel titled(Container root, String title) {
        return find(root, JPanel.class, p -> p.getBorder() instanceof TitledBorder
                && title.equals(((TitledBorder) p.getBorder()).getTitle()));
    }

    /** Sets a check box the way a click does, if it is not so already. */
    static void check(AbstractButton box, boolean on) throws Exception {
        edt(() -> {
            if (box.isSelected() != on) box.doClick();
        });
    }

    static AbstractButton button(Container root, String textOrTip) {
        return find(root, AbstractButton.class,
                b -> textOrTip.equals(b.getText()) || textOrTip.equals(b.getToolTipText()));
    }

    interface Answer {
        /** Answers one dialog and returns its message, or null for a file chooser. */
        String answer(JDialog dialog);
    }

    /** Clicks the option pane's button with this text. */
    static Answer click(String option) {
        return d -> {
            JOptionPane pane = find(d, JOptionPane.class, p -> true);
            button(pane, option).doClick();
            return String.valueOf(pane.getMessage());
        };
    }

    /** Picks the filter whose description starts with filterStart, types the file, approves. */
    static Answer chooser(File file, String filterStart) {
        return d -> {
            JFileChooser fc = find(d, JFileChooser.class, c -> true);
            for (FileFilter f : fc.getChoosableFileFilters())
                if (f.getDescription().startsWith(filterStart)) fc.setFileFilter(f);
            fc.setSelectedFile(file);
            fc.approveSelection();
            return null;
        };
    }

    /**
     * Starts the action on the event thread, answers each dialog it opens in turn, and waits for
     * the action to end. Returns the messages of the option panes answered.
     */
    static List<String> run(Runnable action, Answer... answers) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        SwingUtilities.invokeLater(() -> {
            try {
                action.run();
            } finally {
                done.countDown();
            }
        });
        List<String> messages = new ArrayList<>();
        for (Answer a : answers) {
            JDialog d = awaitDialog();
            String[] message = new String[1];
            edt(() -> message[0] = a.answer(d));
            if (message[0] != null) messages.add(message[0]);
        }
        if (!done.await(60, TimeUnit.SECONDS)) throw new AssertionError("action did not end");
        edt(() -> { });
        return messages;
    }

    private static JDialog awaitDialog() throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing()) return (JDialog) w;
            Thread.sleep(20);
        }
        throw new AssertionError("no dialog opened");
    }
}
