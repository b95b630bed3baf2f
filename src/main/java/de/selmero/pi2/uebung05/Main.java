package de.selmero.pi2.uebung05;

import de.selmero.pi2.uebung05.gui.PI2SimulationGUI;

import java.awt.Point;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * Startklasse der Uebung05: liest ein Labyrinth aus einer Datei und zeigt
 * es in der Simulations-GUI.
 *
 */
public final class Main
{
    /**
     * Liest die Labyrinth-Datei, erzeugt Simulator und GUI und zeigt das
     * Fenster. Die erste Zeile der Datei enthaelt "ladyX ladyY shamrockX
     * shamrockY", jede weitere Zeile eine Zeile der Matrix mit den Ausgaengen
     * der Zellen.
     *
     * @param args
     *            Der Pfad der Labyrinth-Datei als einziges Argument.
     * @throws IOException
     *             Falls die Datei nicht gelesen werden kann.
     */
    public static void main(final String[] args) throws IOException
    {
        List<String> lines = Files.readAllLines(Path.of(args[0]));

        // Koordinaten von Lady und Shamrock aus der ersten Zeile
        int[] head = parseLine(lines.get(0));
        Point lady = new Point(head[0], head[1]);
        Point shamrock = new Point(head[2], head[3]);

        // Jede weitere (nicht leere) Zeile ist eine Zeile der Matrix
        int[][] matrix = lines.stream().skip(1)
                .filter(line -> !line.isBlank()).map(Main::parseLine)
                .toArray(int[][]::new);

        try
        {
            // Die GUI prueft das Labyrinth und baut sich im Event Thread auf
            final PI2SimulationGUI gui = new PI2SimulationGUI(matrix,
                    new PI2Simulator(matrix, lady, shamrock), lady, shamrock);
            SwingUtilities.invokeLater(() -> gui.setVisible(true));
        }
        catch (IllegalArgumentException | IndexOutOfBoundsException e)
        {
            // Abgelehntes Labyrinth: Meldung der Pruefung und Abbruch
            System.err.println(e.getMessage());
            System.exit(1);
        }
    }

    /**
     * Zerlegt eine Zeile in ganze Zahlen, die durch Leerzeichen getrennt
     * sind.
     *
     * @param pLine
     *            Die zu zerlegende Zeile.
     * @return Die Zahlen der Zeile.
     */
    private static int[] parseLine(final String pLine)
    {
        return Arrays.stream(pLine.trim().split("\\s+"))
                .mapToInt(Integer::parseInt).toArray();
    }
}
