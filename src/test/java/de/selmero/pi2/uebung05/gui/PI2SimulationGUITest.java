package de.selmero.pi2.uebung05.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.selmero.pi2.uebung05.Main;
import de.selmero.pi2.uebung05.PI2Simulator;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Tests der Fensterfunktionen, gestartet wie das Programm selbst ueber Main
 * mit dem Beispiel-Labyrinth (6 x 6, Lady auf 0/0, Shamrock auf 5/5, das sie
 * nach 18 Schritten erreicht). Die Zeitgrenze bricht einen Test ab, den ein
 * unerwarteter Dialog blockiert.
 *
 */
@Timeout(30)
class PI2SimulationGUITest
{
    /**
     * Die Anzahl der Schritte bis zum Shamrock im Beispiel.
     */
    private static final int STEPS = 18;
    /**
     * Das Fenster des Tests.
     */
    private PI2SimulationGUI gui;
    /**
     * Die Buttons in der Reihenfolge Start, Stop, Reset, Step.
     */
    private List<JButton> buttons;

    /**
     * Startet das Programm mit dem Beispiel und sucht sein Fenster.
     *
     * @throws Exception
     */
    @BeforeEach
    void open() throws Exception
    {
        Main.main(new String[] {"labyrinth.txt"});
        SwingUtilities.invokeAndWait(() -> { });
        gui = (PI2SimulationGUI) Arrays.stream(Frame.getFrames())
                .filter(f -> f instanceof PI2SimulationGUI && f.isShowing())
                .findFirst().orElseThrow();
        buttons = new ArrayList<>();
        collect(gui.getContentPane(), JButton.class, buttons);
    }

    /**
     * Schliesst das Fenster.
     *
     * @throws Exception
     */
    @AfterEach
    void close() throws Exception
    {
        SwingUtilities.invokeAndWait(gui::dispose);
    }

    /**
     * Sammelt alle Komponenten eines Typs in Reihenfolge.
     *
     * @param pParent
     *            Der zu durchsuchende Container.
     * @param pType
     *            Der gesuchte Typ.
     * @param pFound
     *            Die Liste der Funde.
     */
    private static <T> void collect(final Container pParent,
            final Class<T> pType, final List<T> pFound)
    {
        for (Component child : pParent.getComponents())
        {
            if (pType.isInstance(child))
            {
                pFound.add(pType.cast(child));
            }
            else if (child instanceof Container)
            {
                collect((Container) child, pType, pFound);
            }
        }
    }

    /**
     * Klickt einen Button im Event Thread und wartet darauf.
     *
     * @param pIndex
     *            0 = Start, 1 = Stop, 2 = Reset, 3 = Step.
     * @throws Exception
     */
    private void click(final int pIndex) throws Exception
    {
        SwingUtilities.invokeAndWait(buttons.get(pIndex)::doClick);
    }

    /**
     * Liefert, welche Buttons aktiv sind, als Text, z. B. "Start Step".
     *
     * @return Die Beschriftungen der aktiven Buttons.
     */
    private String enabled()
    {
        return String.join(" ", buttons.stream()
                .filter(AbstractButton::isEnabled).map(JButton::getText)
                .toList());
    }

    /**
     * Sucht die Zelle, die in der Mitte die Farbe zeigt (rot: Lady, gruen:
     * Shamrock).
     *
     * @param pRgb
     *            Die gesuchte Farbe.
     * @return Die Koordinaten der Zelle.
     * @throws Exception
     */
    private Point cellShowing(final int pRgb) throws Exception
    {
        List<Cell> cells = new ArrayList<>();
        collect(gui.getContentPane(), Cell.class, cells);
        List<Point> found = new ArrayList<>();
        SwingUtilities.invokeAndWait(() ->
        {
            for (int i = 0; i < cells.size(); ++i)
            {
                BufferedImage image = new BufferedImage(Cell.DEFAULT_CELL_SIZE,
                        Cell.DEFAULT_CELL_SIZE,
                        BufferedImage.TYPE_INT_RGB);
                cells.get(i).paint(image.getGraphics());
                if ((image.getRGB(Cell.DEFAULT_CELL_SIZE / 2,
                        Cell.DEFAULT_CELL_SIZE / 2) & 0xFFFFFF) == pRgb)
                {
                    found.add(new Point(i % 6, i / 6));
                }
            }
        });
        assertEquals(1, found.size());
        return found.get(0);
    }

    /**
     * Wartet auf den Dialog "No more steps!" und schliesst ihn.
     *
     * @throws Exception
     */
    private void awaitNoMoreSteps() throws Exception
    {
        for (int i = 0; i < 200; ++i)
        {
            for (Window window : Window.getWindows())
            {
                if (window instanceof JDialog && window.isShowing())
                {
                    List<JOptionPane> panes = new ArrayList<>();
                    collect((JDialog) window, JOptionPane.class, panes);
                    assertEquals("No more steps!", panes.get(0).getMessage());
                    SwingUtilities.invokeAndWait(window::dispose);
                    return;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("No dialog \"No more steps!\"");
    }

    /**
     * Das Fenster zeigt Gitter, Lady, Shamrock, Verzoegerung und Buttons.
     *
     * @throws Exception
     */
    @Test
    void windowOpensForTheExample() throws Exception
    {
        List<Cell> cells = new ArrayList<>();
        collect(gui.getContentPane(), Cell.class, cells);
        List<JFormattedTextField> fields = new ArrayList<>();
        collect(gui.getContentPane(), JFormattedTextField.class, fields);

        assertEquals(36, cells.size());
        assertEquals("250", fields.get(0).getText());
        assertEquals("Start Step", enabled());
        assertEquals(new Point(0, 0), cellShowing(0xFF0000));
        assertEquals(new Point(5, 5), cellShowing(0x00A000));
    }

    /**
     * Step bewegt die Lady je eine Zelle; am Ende bleibt nur Reset.
     *
     * @throws Exception
     */
    @Test
    void stepMovesTheLadyOneCellUntilNoMoreSteps() throws Exception
    {
        Point lady = cellShowing(0xFF0000);
        for (int i = 0; i < STEPS; ++i)
        {
            click(3);
            Point next = cellShowing(0xFF0000);
            assertEquals(1, Math.abs(next.x - lady.x)
                    + Math.abs(next.y - lady.y));
            lady = next;
        }
        assertEquals(new Point(5, 5), lady);

        SwingUtilities.invokeLater(buttons.get(3)::doClick);
        awaitNoMoreSteps();
        assertEquals("Reset", enabled());
    }

    /**
     * Start laeuft im Worker mit der Verzoegerung aus dem Feld bis zum Ende;
     * Buttons und Dialog aendern sich dabei nur im Event Thread.
     *
     * @throws Exception
     */
    @Test
    void startRunsToTheEndWithTheDelay() throws Exception
    {
        AtomicBoolean offEventThread = new AtomicBoolean();
        RepaintManager.setCurrentManager(new RepaintManager()
        {
            @Override
            public void addDirtyRegion(final JComponent pComponent,
                    final int pX, final int pY, final int pWidth,
                    final int pHeight)
            {
                offEventThread.compareAndSet(false,
                        !SwingUtilities.isEventDispatchThread());
                super.addDirtyRegion(pComponent, pX, pY, pWidth, pHeight);
            }
        });
        List<JFormattedTextField> fields = new ArrayList<>();
        collect(gui.getContentPane(), JFormattedTextField.class, fields);
        SwingUtilities.invokeAndWait(() -> fields.get(0).setText("050"));

        long begin = System.currentTimeMillis();
        click(0);
        assertEquals("Continue", buttons.get(0).getText());
        assertEquals("Stop", enabled());
        awaitNoMoreSteps();

        assertTrue(System.currentTimeMillis() - begin >= STEPS * 50);
        assertEquals(new Point(5, 5), cellShowing(0xFF0000));
        assertEquals("Reset", enabled());
        assertTrue(!offEventThread.get());
    }

    /**
     * Stop haelt den Lauf zwischen zwei Schritten an.
     *
     * @throws Exception
     */
    @Test
    void stopHaltsTheRun() throws Exception
    {
        click(0);
        Thread.sleep(600);
        click(1);
        assertEquals("Continue Reset Step", enabled());

        Thread.sleep(400);
        Point halted = cellShowing(0xFF0000);
        Thread.sleep(600);
        assertEquals(halted, cellShowing(0xFF0000));
        assertTrue(!halted.equals(new Point(0, 0))
                && !halted.equals(new Point(5, 5)));
    }

    /**
     * Reset stellt Lady, Shamrock, Buttons und Simulator auf den Anfang.
     *
     * @throws Exception
     */
    @Test
    void resetStartsOver() throws Exception
    {
        for (int i = 0; i < STEPS; ++i)
        {
            click(3);
        }
        click(2);

        assertEquals(new Point(0, 0), cellShowing(0xFF0000));
        assertEquals(new Point(5, 5), cellShowing(0x00A000));
        assertEquals("Start Step", enabled());
        click(3);
        assertEquals(new Point(1, 0), cellShowing(0xFF0000));
    }

    /**
     * Die Pruefungen des Konstruktors lehnen ungueltige Labyrinthe mit ihrer
     * Meldung ab; der Start endet dann mit dieser Meldung und Status 1.
     *
     * @param pDir
     *            Ordner fuer die Labyrinth-Datei.
     * @throws Exception
     */
    @Test
    void refusesInvalidLabyrinths(@TempDir final Path pDir) throws Exception
    {
        int[][] three = new int[3][3];
        Point inside = new Point(0, 0);
        assertEquals("Matrix is not a square matrix.",
                assertThrows(IllegalArgumentException.class,
                        () -> create(new int[][] {{0, 0, 0}, {0, 0}, {0, 0, 0}},
                                inside, inside)).getMessage());
        assertEquals("Maximum size of 30 cells exceeded.",
                assertThrows(IllegalArgumentException.class,
                        () -> create(new int[31][31], inside, inside))
                                .getMessage());
        assertEquals("Coordinates of lady out of range 0-2.",
                assertThrows(IndexOutOfBoundsException.class,
                        () -> create(three, new Point(3, 0), inside))
                                .getMessage());
        assertEquals("Coordinates of shamrock out of range 0-2.",
                assertThrows(IndexOutOfBoundsException.class,
                        () -> create(three, inside, new Point(0, -1)))
                                .getMessage());

        Path file = pDir.resolve("small.txt");
        Files.writeString(file, "0 0 1 1\n0 0\n0 0\n");
        Process process = new ProcessBuilder(
                Path.of(System.getProperty("java.home"), "bin", "java")
                        .toString(),
                "-cp", "target/classes", Main.class.getName(), file.toString())
                        .start();
        assertEquals(1, process.waitFor());
        assertEquals("Minimum size of 3 cells underrun.",
                new String(process.getErrorStream().readAllBytes(),
                        StandardCharsets.UTF_8).trim());
    }

    /**
     * Erzeugt Simulator und Fenster wie Main.
     *
     * @param pMatrix
     *            Das Labyrinth.
     * @param pLady
     *            Die Lady.
     * @param pShamrock
     *            Das Shamrock.
     */
    private static void create(final int[][] pMatrix, final Point pLady,
            final Point pShamrock)
    {
        new PI2SimulationGUI(pMatrix, new PI2Simulator(pMatrix, pLady,
                pShamrock), pLady, pShamrock);
    }
}
