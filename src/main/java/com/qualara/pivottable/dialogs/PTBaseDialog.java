package com.qualara.pivottable.dialogs;

import com.qualara.pivottable.dialogs.components.PreviewCanvas;
import com.qualara.uitools.dialogs.BaseDialog;
import com.qualara.vis.specification.VisualizationSpecification;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Provides base PivotTable specific dialog capabilities.
 */
public abstract class PTBaseDialog extends BaseDialog
{
    /** Constant for standard gap between dialog components. */
    public static final int GAP = 5;
    /** Constant for minimum width of a pushbutton in the dialog. */
    private static final int PUSHBUTTON_MIN_WIDTH = 40;
    
    /**
     * Constructs a new <code>PTBaseDialog</code> with the specified parameters.
     * 
     * @param bundle the resource bundle to use for all control strings.
     * @param helpID the help Id for all "Help..." commands from the dialog.
     * @throws HeadlessException if GraphicsEnvironment.isHeadless() returns true.
     */
    public PTBaseDialog(ResourceBundle bundle, String helpID) throws HeadlessException
    {
        this((JFrame)null, false, bundle, helpID);
    }
    
    /**
     * Constructs a new <code>PTBaseDialog</code> with the specified parameters.
     * 
     * @param ownerFrame the frame to function as owner.
     * @param bundle the resource bundle to use for all control strings.
     * @param helpID the help Id for all "Help..." commands from the dialog.
     * @throws HeadlessException if GraphicsEnvironment.isHeadless() returns true.
     */
    public PTBaseDialog(JFrame ownerFrame, ResourceBundle bundle, String helpID) throws HeadlessException
    {
        this(ownerFrame, false, bundle, helpID);
    }
    
    /**
     * Constructs a new <code>PTBaseDialog</code> with the specified parameters.
     * 
     * @param ownerFrame the frame to function as owner.
     * @param isModal indicates if the dialog is a modal dialog or not.
     * @param bundle the resource bundle to use for all control strings.
     * @param helpID the help Id for all "Help..." commands from the dialog.
     * @throws HeadlessException if GraphicsEnvironment.isHeadless() returns true.
     */
    public PTBaseDialog(JFrame ownerFrame, boolean isModal, ResourceBundle bundle, String helpID) throws HeadlessException
    {
        this(ownerFrame, null, isModal, bundle, helpID);
    }
    
    /**
     * Constructs a new <code>PTBaseDialog</code> with the specified parameters.
     * 
     * @param ownerFrame the frame to function as owner.
     * @param title  the title for the dialog.
     * @param bundle the resource bundle to use for all control strings.
     * @param helpID the help Id for all "Help..." commands from the dialog.
     * @throws HeadlessException if GraphicsEnvironment.isHeadless() returns true.
     */
    public PTBaseDialog(JFrame ownerFrame, String title, ResourceBundle bundle, String helpID) throws HeadlessException
    {
        this(ownerFrame, title, false, bundle, helpID);
    }
    
    /**
     * Construct a new <code>PTBaseDialog</code>.  The owner frame 
     * of this declaration must be another <code>BaseDialog</code>.
     * 
     * @param owner the dialog that acts as the owner of this declaration.
     * @param title the title of this declaration.
     * @param bundle the resource bundle to use for all control strings.
     * @param helpID the help Id for all "Help..." commands from the dialog.
     */
    public PTBaseDialog(BaseDialog owner, String title, ResourceBundle bundle, String helpID) throws HeadlessException
    {
        this(owner, title, false, bundle, helpID);
    }
    
    /**
     * Construct a new <code>PTBaseDialog</code>.  The owner frame 
     * of this declaration must be another <code>BaseDialog</code>.
     * 
     * @param owner the dialog that acts as the owner of this declaration.
     * @param title the title of this declaration.
     * @param isModal indicates whether or not the dialog is modal.
     * @param bundle the resource bundle to use for all control strings.
     * @param helpID the help Id for all "Help..." commands from the dialog.
     */
    public PTBaseDialog(BaseDialog owner, String title, boolean isModal, ResourceBundle bundle, String helpID) throws HeadlessException
    {
        super(owner, title, isModal, bundle, helpID);
    }

    /**
     * Construct a new <code>PTBaseDialog</code>.
     * 
     * @param ownerFrame the frame to function as owner.
     * @param title the title of this declaration.
     * @param isModal indicates whether or not the dialog is modal.
     * @param bundle the resource bundle to use for all control strings.
     * @param helpID the help Id for all "Help..." commands from the dialog.
     */
    public PTBaseDialog(JFrame ownerFrame, String title, boolean isModal, ResourceBundle bundle, String helpID) throws HeadlessException
    {
        super(ownerFrame, title, isModal, bundle, helpID);
    }
    
    /**
     * Ensure that all buttons in the specified panel are sized 
     * to the same width.  Width of each pushbutton is set to the
     * longest pushbutton width.
     * 
     * @param panel the panel to adjust.
     */
    protected void normalizeButtonWidths(JPanel panel)
    {
        int maxWidth = PUSHBUTTON_MIN_WIDTH;
        Component components[] = panel.getComponents();

        // Establish max width of all pushbuttons.
        for (Component component : components)
        {
            if (component instanceof JButton)
            {
                JButton button = (JButton)component;
                Dimension dimension = button.getPreferredSize();
                maxWidth = (maxWidth > dimension.width) ? maxWidth : dimension.width;
            }
        }
    
        // Set all pushbuttons to the max width.
        for (Component component : components)
        {
            if (component instanceof JButton)
            {
                JButton button = (JButton)component;
                Dimension dimension = button.getPreferredSize();
                dimension.width = maxWidth;
                button.setPreferredSize(dimension);
                button.setMaximumSize(dimension);
                button.setMinimumSize(dimension);
            }
        }
    }
    
    /**
     * This is a helper for adding to the <code>GridBagLayout</code> without having
     * to specifically use it individually. Defaults to insets of 0.
     * 
     * @param panel the panel to default the add to.
     * @param component the component to add.
     * @param gbc the <code>GridBagConstraints</code> object.
     * @param x the x-coordinate of the grid to put the component in.
     * @param y the y-coordinate of the grid to put the component in.
     * @param width the width of the component (in columns).
     * @param height the height of the component (in rows).
     * @param anchor where to place the component within its cell.
     * @param insets the Insets object to use.
     */
    public static void addUsingGBL(JPanel panel, JComponent component, GridBagConstraints gbc, int x, int y, int width, int height, int anchor, Insets insets)
    {
        gbc.gridx = x;
        gbc.gridy = y;
        gbc.gridwidth = width;
        gbc.gridheight = height;
        gbc.anchor = anchor;
        if (insets == null)
        {
            gbc.insets = new Insets(0, 0, 0, 0);
        }
        else
        {
            gbc.insets = insets;
        }
        panel.add(component, gbc);
    }
    
    /**
     * This is a helper for adding to the <code>GridBagLayout</code> without having
     * to specifically use it individually. Defaults to insets of 0.
     * 
     * @param panel the panel to default the add to.
     * @param component the component to add.
     * @param gbc the <code>GridBagConstraints</code> object.
     * @param x the x-coordinate of the grid to put the component in.
     * @param y the y-coordinate of the grid to put the component in.
     * @param width the width of the component (in columns).
     * @param height the height of the component (in rows).
     * @param anchor where to place the component within its cell.
     * @param insets the Insets object to use.
     * @param padx number of pixels to pad the cel width of the component.
     * @param pady number of pixels to pad the cel height of the component.
     */
    public static void addUsingGBL(JPanel panel, JComponent component, GridBagConstraints gbc, int x, int y, int width, int height, int anchor, Insets insets, int padx, int pady)
    {
        gbc.gridx = x;
        gbc.gridy = y;
        gbc.gridwidth = width;
        gbc.gridheight = height;
        gbc.anchor = anchor;
        if (insets == null)
        {
            gbc.insets = new Insets(0, 0, 0, 0);
        }
        else
        {
            gbc.insets = insets;
        }
        gbc.ipadx = padx;
        gbc.ipady = pady;
        panel.add(component, gbc);
    }
    
    /**
     * Creates a titled sample panel for the given <code>PreviewCanvas</code>
     * in the specified visualization specification.
     * 
     * @param title the title for the panel.
     * @param previewCanvas the PivotTable preview canvas.
     * @param vizSpecification the visualization specification.
     * @param sizeDimension the preview size.
     * @return the formatted <code>JPanel</code> with a sample in it.
     */
    public static JPanel createSamplePanel(String title, PreviewCanvas previewCanvas, VisualizationSpecification vizSpecification, Dimension sizeDimension)
    {
        JPanel labelPanel = new JPanel();
        labelPanel.setLayout(new BorderLayout());
        labelPanel.setBorder(BorderFactory.createTitledBorder(title));
            
        JPanel samplePanel = new JPanel();
        samplePanel.setBorder( BorderFactory.createEmptyBorder(3, 3, 3, 3) );
        samplePanel.setLayout(new BorderLayout());
        samplePanel.setPreferredSize(sizeDimension);

        if (previewCanvas != null)
        {
            // *********************************
            // *** pivot table preview canvas ***
            // *********************************
            previewCanvas.setPreferredSize(samplePanel.getPreferredSize());
            if (vizSpecification != null)
            {
                previewCanvas.setPreviewSpecification(vizSpecification);
            }
            samplePanel.add(previewCanvas);
        }
        
        labelPanel.add(samplePanel);
        return labelPanel;
    }   
}
