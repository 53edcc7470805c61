/*
 * Holds one image as PNG-encoded bytes, encoding it once in the constructor and decoding a new
 * BufferedImage from those bytes on each getImage call.
 */
package com.qualara.pivottable.renderers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

public class RenderTile {
    /**
     * The PNG bytes are the only state kept; no reference to the source BufferedImage is held.
     */
    private byte[] mImageBuffer;

    public RenderTile(BufferedImage image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
        try {
            ImageIO.write(image, "png", baos);
            mImageBuffer = baos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Each call decodes anew, so every caller gets a separate image and pays the decoding cost.
     */
    public BufferedImage getImage(){
        BufferedImage bImg = null;
        ByteArrayInputStream bais = new ByteArrayInputStream(mImageBuffer);
        try {
            bImg = ImageIO.read(ImageIO.createImageInputStream(bais));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bImg;
    }
}
