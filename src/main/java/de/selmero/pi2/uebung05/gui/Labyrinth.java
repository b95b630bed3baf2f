package de.selmero.pi2.uebung05.gui;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;

import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

/**
 * Diese Klasse stellt ein Labyrinth als rechteckiges Gitter dar.
 *
 */
final class Labyrinth extends JPanel
{
    /**
     * Konstante für die Serialisierung.
     */
    private static final long serialVersionUID = 166189545128232235L;
    /**
     * Ein Raster von Zellen aus denen das Labyrinth besteht.
     */
    private final Cell[][] cells;
    /**
     * Die Größe des Labyrinth
     */
    private final int size;
    /**
     * Die aktuellen Koordinaten der Lady.
     */
    private Point ladyCoordinates = new Point(0, 0);
    /**
     * Die Koordinaten des Shamrocks.
     */
    private final Point shamrockCoordinates;

    /**
     * Diese Methode nimmt eine rechteckige Matrix und erzeugt ein Labyrinth
     * entsprechend. Sie aktualisiert außerdem die Zellen-Eigenschaften in der
     * GUI.
     *
     * @param matrix
     *            Das zu erzeugende Labyrinth, als rechteckige Matrix von
     *            Richtungen.
     */
    private void initCells(final int[][] matrix)
    {
        // Die Matrix durchgehen
        for (int row = 0; row < size; ++row)
        {
            for (int col = 0; col < size; ++col)
            {
                // row is the y and col the x coordinate, matching the cells[y][x] lookups in
                // setLady and setShamrock.
                Cell newCell = new Cell(matrix[row][col]);

                // Die Zelle zur Zellmatrix 'hinzufügen'
                cells[row][col] = newCell;
                // GridLayout fills row by row, left to right, so this loop order keeps the display
                // aligned with the matrix.
                add(newCell);
            }
        }
    }

    /**
     * Diese Methode erzeugt ein neues Labyrinth, bestimmt durch die übergebene
     * Matrix und Koordinaten für die Lady und das Shamrock.
     *
     * @param matrix
     * @param pLadyCoordinates
     * @param pShamrockCoordinates
     * @param gui
     */
    Labyrinth(final int[][] matrix, final Point pLadyCoordinates,
            final Point pShamrockCoordinates, final PI2SimulationGUI gui)
    {
        super();

        setBorder(new EtchedBorder());
        // Größe des Labyrinth
        size = matrix.length;
        // Koordinaten von Konstruktoreingaben speichern
        ladyCoordinates = pLadyCoordinates;
        shamrockCoordinates = new Point(pShamrockCoordinates);
        // Zellenmatrix initalisieren
        cells = new Cell[size][size];

        setLayout(new GridLayout(size, size, 0, 0));

        initCells(matrix);

        // 5 pixels beyond the cell grid leave room for the etched border, e.g. size 10 gives 605 x
        // 605.
        setMaximumSize(new Dimension((size * Cell.DEFAULT_CELL_SIZE + 5),
                (size * Cell.DEFAULT_CELL_SIZE + 5)));
        setPreferredSize(getMaximumSize());
        setMinimumSize(new Dimension(400, 200));

        setLady(ladyCoordinates);
        // Set after the lady so the shamrock wins when both start on the same cell.
        setShamrock();
    }

    /**
     * Setzt das Shamrock an die sich aktuell in der Membervariable befindliche
     * Stelle (shamrockCoordinates).
     */
    void setShamrock()
    {
        cells[shamrockCoordinates.y][shamrockCoordinates.x].setShamrock();
    }

    /**
     * Setzt die Lady an das übergeben Koordinatenpaar.
     *
     * @param coordinates
     *            Das (neue) Koordinatenpaar für die Lady.
     */
    void setLady(final Point coordinates)
    {
        // Clearing the old cell also removes a shamrock there, which is why reset calls
        // setShamrock afterwards. Coordinates must lie in 0 to size-1, and no check happens here.
        cells[ladyCoordinates.y][ladyCoordinates.x].clear();

        // Neue Koordinaten setzen
        ladyCoordinates = new Point(coordinates);

        cells[ladyCoordinates.y][ladyCoordinates.x].setLady();
    }

}
