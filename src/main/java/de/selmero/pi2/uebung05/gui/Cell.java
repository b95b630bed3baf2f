package de.selmero.pi2.uebung05.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;
import java.util.MissingResourceException;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JOptionPane;

/**
 * Diese Klasse repräsentiert ein Zelle eines rechteckígen Grids.
 *
 */
final class Cell extends JComponent
{
    /**
     * Konstante für die Serialisierung.
     */
    private static final long serialVersionUID = 8380061036888341159L;
    /**
     * Die Standardgröße einer Zelle in Pixel.
     */
    static final int DEFAULT_CELL_SIZE = 60;
    /**
     * Der Index der Lady im Bilderarray.
     */
    private static final int LADY_INDEX = 16;
    /**
     * Der Index des Shamrocks im Bilderarray.
     */
    private static final int SHAMROCK_INDEX = 17;
    /**
     * Die Richtungen die von der Zelle besucht werde können.
     */
    private final int exits;
    /**
     * Ein optionales Bild, welches die Lady, die Ziellage oder nichts
     * darstellen kann.
     */
    private transient Image specialImage;
    /**
     * Ein zwischengespeichertes Image, welches die gesamte Zelle
     * repräsentiert.
     */
    private BufferedImage offImage;
    /**
     * Alle Ressourcen, die von einer Zelle benötigt werden, also jede mögliche
     * Richtung sowie die Bilder der Lady und des Shamrocks.
     */
    private static Image[] cellImages = loadRessources();

    /**
     * Erzeugt eine neue Zelle mit den übergebenen Eigenschaften.
     *
     * @param pExits
     *            Die Richtungen die von der Zelle besucht werde können.
     */
    Cell(final int pExits)
    {
        super();

        // Anfangswerte setzen
        exits = pExits;
        setBorder(BorderFactory.createEmptyBorder());
        setMaximumSize(new Dimension(DEFAULT_CELL_SIZE, DEFAULT_CELL_SIZE));
        setMinimumSize(new Dimension(DEFAULT_CELL_SIZE, DEFAULT_CELL_SIZE));
        setPreferredSize(new Dimension(DEFAULT_CELL_SIZE,
                DEFAULT_CELL_SIZE));
        setForeground(Color.BLACK);
    }

    @Override
    /*
     * (non-Javadoc)
     *
     * @see javax.swing.JComponent#paintComponent(java.awt.Graphics)
     */
    public void paintComponent(final Graphics g)
    {
        // Nach Möglichkeit kein Flimmern/Glitches bei vorhandenen
        // Basisbildern und Flankenüberglätterung
        Dimension size = getSize();
        // BufferedImage rejects a zero or negative width or height, so nothing is drawn before
        // layout gives the cell a real size.
        if ((size.width <= 0) || (size.height <= 0))
        {
            // Es gibt nicht zu zeichnen
            return;
        }

        // The buffer is reused across repaints and is only replaced when the cell's size changes.
        // ARGB keeps the transparent parts of the overlay images.
        if ((offImage == null) || (offImage.getHeight() != size.height)
                || (offImage.getWidth() != size.width))
        {
            // Image in der gegebenen Größe erzeugen
            offImage = new BufferedImage(size.width, size.height,
                    BufferedImage.TYPE_INT_ARGB);
        }

        Graphics2D g2 = null;

        if (offImage != null)
        {
            // Image im Hintergrund zeichnen
            g2 = offImage.createGraphics();
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON);

            // Hintergrundbild Zeichnen
            g2.drawImage(cellImages[exits], 0, 0, size.width, size.height,
                    null);
            if (specialImage != null)
            {
                // The overlay is drawn after the background so the lady or shamrock sits on top.
                // Both are stretched to the full cell.
                g2.drawImage(specialImage, 0, 0, size.width, size.height,
                        null);
            }
            g2.dispose();

            // Nun auf die Komponente zeichnen
            g.drawImage(offImage, 0, 0, this);
            // Flushes pending drawing to the screen so each step of a running simulation shows at
            // once.
            Toolkit.getDefaultToolkit().sync();
        }
    }

    /**
     * Setzt das übergegebene Bild als Vordergrund der Zelle.
     *
     * @param image
     *            Das zu setzende Bild.
     */
    void setImage(final Image image)
    {
        // A cell holds only one overlay, so this replaces any lady or shamrock already shown.
        specialImage = image;

        // Neu zeichnen lassen
        repaint();
    }

    /**
     * Initialisiert die Hintergrundbilder für die verschiedenen Zellen.
     */
    private final static Image[] loadRessources()
            throws MissingResourceException
    {
        // 18 slots: indices 0 to 15 are the direction backgrounds chosen by exits, and 16 and 17
        // are the lady and the shamrock. exits is used directly as an index, so painting throws
        // for values outside 0 to 17.
        Image[] images = new Image[18];

        // Bilder laden
        for (int i = 0; i < images.length; ++i)
        {
            // The leading slash resolves against the classpath root rather than this package, e.g.
            // i = 3 gives "/3.png".
            String filename = String.format("/%d.png", i);

            URL url = Cell.class.getResource(filename);
            try
            {
                images[i] = ImageIO.read(url);
            }
            catch (IOException | IllegalArgumentException e)
            {
                final String message = String.format(
                        "Could not read image file %d.png.", i);
                final String headLine = "Fatal error!";

                // Fehlermeldung und Programmabbruch
                JOptionPane.showMessageDialog(null, message, headLine,
                        JOptionPane.ERROR_MESSAGE);

                // This runs from the static initializer, so the first use of Cell fails with
                // ExceptionInInitializerError and later uses with NoClassDefFoundError. No partial
                // image set is kept.
                throw new MissingResourceException("Could not read file.",
                        "Imagefile", i + ".png");
            }
        }

        return images;
    }

    /**
     * Setzt auf dieser Zelle das Shamrock als Vordergrundbild.
     */
    public void setShamrock()
    {
        // Shamrock dauerhaft anzeigen
        specialImage = cellImages[SHAMROCK_INDEX];

        // Neu zeichnen lassen
        repaint();
    }

    /**
     * Setzt auf dieser Zelle die Lady als Vordergrundbild.
     */
    public void setLady()
    {
        // Lady als Vordergrundbild setzen
        specialImage = cellImages[LADY_INDEX];

        // Neu zeichnen lassen
        repaint();
    }

    /**
     * Löscht das aktuelle Vordergrundbild der Zelle.
     */
    public void clear()
    {
        // Image löschen
        specialImage = null;

        // Sofort neu zeichnen
        paintImmediately(0, 0, getSize().width, getSize().height);
    }
}
