/*
 * Static factories that build pivot-table toolbar controls: font face and size combos, icon
 * buttons and colour drop buttons. Labels, tooltips, icons and the locale come from PTResUtil.
 * Both combo factories share one border-stripping path, and both drop buttons get the same colour
 * palette. The two-argument combo overloads always strip the border and leave sizing to the look
 * and feel. The three-argument overloads pin the width, and the height too in HTML-export mode.
 */
package com.qualara.pivottable.util;

import com.qualara.pivottable.resources.PTResUtil;
import com.qualara.uitools.controls.FloatComboBox;
import com.qualara.uitools.drop_menu_button.DropButton;
import com.qualara.uitools.drop_menu_button.DropButtonEx;
import com.qualara.uitools.drop_menu_button.FillButtonDrawer;
import com.qualara.uitools.drop_menu_button.TextButtonDrawer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JToggleButton;
import javax.swing.border.Border;

public class ControlUtil {

   /**
    * Resource string drawn as the glyph on the text-colour drop button; read once when the class
    * loads.
    */
   private static final String TEXT_CHAR = PTResUtil.getString("ToolbarTextColorSampleChar");

   /** create a font face combo, populated with the currently installed fonts. */
   public static JComboBox createFontFaceCombo(boolean border, boolean htmlExport) {
      // Family names come from the local graphics environment, localised with PTResUtil's locale,
      // so the list depends on the machine the code runs on.
      String[] installedFontList = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames(PTResUtil.getLocale());
      // The border argument becomes createComboBox's editable flag, and htmlExport becomes its
      // borderRemove flag, so export mode also strips the border and focus.
      JComboBox fonts = createComboBox (installedFontList, border, htmlExport);
      fonts.setToolTipText (PTResUtil.getString ("ComboFontFace"));
      // In export mode both sizes are fixed at 120x17; otherwise only the width is pinned to 120
      // and the look-and-feel height is kept.
      if (htmlExport) {
         fonts.setPreferredSize (new Dimension(120,17));
         fonts.setMaximumSize (new Dimension(120,17));
      }
      else {
         Dimension size = fonts.getPreferredSize();
         fonts.setPreferredSize (new Dimension (120,size.height));
         fonts.setMaximumSize (new Dimension (120,size.height));
      }

      return fonts;
   }

   /** create a font size float combo filled with the given values.*/
   public static FloatComboBox createFontSizeCombo(String[] floatNumbers, boolean border, boolean htmlExport) {
      // Same flag mapping as createFontFaceCombo: border becomes editable, and htmlExport becomes
      // borderRemove.
      FloatComboBox fontSize = createFloatComboBox(floatNumbers, border, htmlExport);

      fontSize.setToolTipText (PTResUtil.getString("ComboFontSize"));
      // Width is pinned to 50; the height is 17 in export mode, else the look-and-feel preferred
      // height.
      if (htmlExport) {
         fontSize.setMaximumSize (new Dimension(50, 17));
         fontSize.setPreferredSize (new Dimension(50, 17));
      }
      else {
         Dimension size = fontSize.getPreferredSize();
         fontSize.setMaximumSize (new Dimension(50, size.height));
         fontSize.setPreferredSize (new Dimension(50, size.height));
      }

      return fontSize;
   }

   /** Create a combo box with Remove Border borderRemove as needed. */
   public static JComboBox createComboBox (String[] items, boolean editable, boolean borderRemove) {
      // White matte border, 1 pixel on top, bottom and right and 2 on the left, which stands in
      // for the look-and-feel border.
      final Border border = BorderFactory.createMatteBorder(1, 2, 1, 1, Color.white);

      JComboBox combo = new JComboBox (items);
      combo.setEditable (editable);

      if (borderRemove) {
         // Stripping is done after construction, because the JComboBox constructor installs the UI
         // that adds the arrow button as a child, which setNullComboButtonBorder then finds.
         combo.setFocusable(false);
         combo.setBorder(border);
         setNullComboButtonBorder(combo);
      }
      return combo;
   }

   /** Create a combo box with Remove Border borderRemove as needed. */
   public static FloatComboBox createFloatComboBox (String[] items, boolean editable, boolean borderRemove) {
      final Border border = BorderFactory.createMatteBorder(1, 2, 1, 1, Color.WHITE);

      // Mirrors createComboBox for FloatComboBox; passing it to setNullComboButtonBorder works
      // because that helper takes a JComboBox.
      FloatComboBox combo = new FloatComboBox (items);
      combo.setEditable (editable);

      if (borderRemove) {
         combo.setFocusable(false);
         combo.setBorder(border);
         setNullComboButtonBorder(combo);
      }
      return combo;
   }

   /** Create a compact icon button.
    *
    * @param iconImage the image name
    * @param compact remove border, and set small field.
    */
   public static JToggleButton createIconToggleButton(String iconImage, boolean compact) {
      JToggleButton butt = new JToggleButton ();
      butt.setText (null);
      // Mnemonic 0 leaves the icon-only button with no keyboard shortcut.
      butt.setMnemonic((char)0);
      // iconImage is used as the key for both the tooltip and the image; if no image URL is found,
      // the button has neither icon nor text.
      butt.setToolTipText (PTResUtil.getTooltip(iconImage));
      URL imageURL = PTResUtil.getImageURL(iconImage);
      if (imageURL != null) {
         butt.setIcon(new ImageIcon(imageURL));
      }

      // Compact buttons drop their margin and focus and keep natural sizing; other buttons are
      // fixed at 23x21 for minimum, preferred and maximum, so layouts cannot resize them.
      if (compact) {
         butt.setMargin(new Insets(0, 0, 0, 0));
         butt.setFocusable(false);
      } else {
         butt.setMinimumSize(new Dimension(23,21));
         butt.setMaximumSize(new Dimension(23,21));
         butt.setPreferredSize(new Dimension(23,21));
      }

      return butt;
   }

   /** Create a compact icon button.
    *
    * @param iconImage the image name
    * @param compact remove border, and set small field.
    */
   public static JButton createIconButton(String iconImage, boolean compact) {
      // Same construction as createIconToggleButton, but yields a push button.
      JButton butt = new JButton ();
      butt.setText (null);
      butt.setMnemonic((char)0);
      butt.setToolTipText (PTResUtil.getTooltip(iconImage));
      URL imageURL = PTResUtil.getImageURL(iconImage);
      if (imageURL != null) {
         butt.setIcon(new ImageIcon(imageURL));
      }

      if (compact) {
         butt.setMargin(new Insets(0, 0, 0, 0));
         butt.setFocusable(false);
      } else {
         butt.setMinimumSize(new Dimension(23,21));
         butt.setMaximumSize(new Dimension(23,21));
         butt.setPreferredSize(new Dimension(23,21));
      }

      return butt;
   }


   /** Helper method to set the DropButton colors. */
   public static void setDropButtonColors(DropButton button) {
      // Palette of 29 colours, rebuilt on each call and handed to the button as its choices.
      final Color[] dropButtonColors = new Color[] {
            new java.awt.Color(225, 188, 29),
            new java.awt.Color(92, 202, 136),
            new java.awt.Color(0, 180, 160),
            new java.awt.Color(227, 215, 16),
            new java.awt.Color(236, 230, 208),
            new java.awt.Color(254, 130, 180),
            new java.awt.Color(204, 134, 63),
            new java.awt.Color(63, 235, 124),
            new java.awt.Color(28, 205, 205),
            new java.awt.Color(207, 172, 227),
            new java.awt.Color(208, 202, 140),
            new java.awt.Color(237, 75, 75),
            new java.awt.Color(225, 139, 14),
            new java.awt.Color(95, 195, 56),
            new java.awt.Color(85, 150, 230),
            new java.awt.Color(204, 127, 228),
            new java.awt.Color(150, 145, 145),
            new java.awt.Color(215, 0, 51),
            new java.awt.Color(208, 83, 52),
            new java.awt.Color(41, 134, 38),
            new java.awt.Color(63, 90, 168),
            new java.awt.Color(171, 73, 243),
            new java.awt.Color(90, 100, 94),
            new java.awt.Color(155, 0, 0),
            new java.awt.Color(243, 103, 42),
            new java.awt.Color(92, 113, 72),
            new java.awt.Color(9, 38, 114),
            new java.awt.Color(119, 55, 143),
            new java.awt.Color(69, 70, 71) };


      button.setColors (dropButtonColors);
   }

   /** Helper method to create a text(character) Drop Button.
    * @return button
    */
   public static DropButton createTextDropButton(boolean focusable) {
      // The painter draws TEXT_CHAR in a plain 12-point font on the button face.
      TextButtonDrawer textPainter = new TextButtonDrawer (TEXT_CHAR, Font.PLAIN);
      textPainter.setFontSize (12);
      DropButton buttTextDrop = new DropButtonEx (textPainter);
      setDropButtonColors(buttTextDrop);

      // All three sizes are set to 35x35 so the button keeps a fixed square size in any layout.
      buttTextDrop.setPreferredSize (new Dimension (35,35));
      buttTextDrop.setMinimumSize (new Dimension (35,35));
      buttTextDrop.setMaximumSize (new Dimension (35,35));

      buttTextDrop.setToolTipText (PTResUtil.getString("DropBtnTextColor"));
      // The argument is negated, so passing true yields a non-focusable button.
      buttTextDrop.setFocusable(!focusable);

      return buttTextDrop;
   }

   /** Helper method to create a fill color Drop Button.
    * @return button
    */
   public static DropButton createFillDropButton(boolean focusable) {

      // FillButtonDrawer paints the current colour; the 35x35 sizing and the negated focus flag
      // match createTextDropButton.
      FillButtonDrawer textPainter = new FillButtonDrawer ();
      DropButton buttDrop = new DropButtonEx (textPainter);
      setDropButtonColors(buttDrop);

      buttDrop.setPreferredSize (new Dimension (35,35));
      buttDrop.setMinimumSize (new Dimension (35,35));
      buttDrop.setMaximumSize (new Dimension (35,35));

      buttDrop.setToolTipText (PTResUtil.getString("DropBtnFillColor"));
      buttDrop.setFocusable(!focusable);
      // The fill button starts with white selected.
      buttDrop.setUserSelectedColor(Color.white);

      return buttDrop;
   }



   /** create a font face combo, populated with the currently installed fonts. */
   public static JComboBox createFontFaceCombo(boolean border) {
      // Unlike the three-argument overload, border stripping is always on (borderRemove true), and
      // no size is pinned.
      String[] installedFontList = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames(PTResUtil.getLocale());
      JComboBox fonts = createComboBox (installedFontList, border, true);
      fonts.setToolTipText (PTResUtil.getString ("ComboFontFace"));
      return fonts;
   }

   /** create a font size float combo filled with the given values.*/
   public static FloatComboBox createFontSizeCombo(String[] floatNumbers, boolean border) {
      // Always strips the border, with border as the editable flag, and leaves the size to the
      // look and feel.
      FloatComboBox fontSize = createFloatComboBox(floatNumbers, border, true);

      fontSize.setToolTipText (PTResUtil.getString("ComboFontSize"));

      return fontSize;
   }

   /** Remove the border of the first button inside the combo box. */
   private static void setNullComboButtonBorder(JComboBox combo) {
      // using the nullBorder border remove button border.
      final Border nullBorder = null;

      // Scans children in order and clears the border of only the first JButton, the combo's arrow
      // button; a combo with no button child is left unchanged.
      int count = combo.getComponentCount();
      for (int i=0; i<count; i++) {
         Component comp = combo.getComponent(i);
         if (comp instanceof JButton) {
            ((JButton) comp).setBorder (nullBorder);
            break; // ok, we stop at the button
         }
      }
   }
}
