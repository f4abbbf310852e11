/*
 * Holds small built-in icons as Base64 text of packed 2-bit pixels and turns them into Android
 * bitmaps. toBitmap decodes the text, reads each 2-bit value as a DisplayColor code and paints the
 * non-white pixels into a WIDTH by HEIGHT ARGB bitmap. The sized overload passes that result
 * through BitmapScaler. Empty decoded data gives null instead of a bitmap.
 */
package com.ralrevio.common.display;

import android.graphics.Bitmap;
import android.util.Base64;

public enum DisplayIcon {

	BATTERY          ("////////////AwAAwD/////A8///zzz////M8///zzz////M8///DzwAAAD8////////////"),

    CLOCK            ("/w8A//8PAAD/P8A/wP/ADz/wA//wDzz8D//Dw/8APzzw/8DAD/z/A/8D/AP8/wAA8P//APD/"),

    HEART            ("P8AP8P8AMAD8AwAAAD8AAADwAwAAAP8AAAD8PwAA8P8PAMD//wMA////APz//z/w////z///"),

    HILL             ("//////////8/////P/D//z8A////8PD//8AP///A//D/wP8P/8P///AD//8PA////wAAAAAA"),

    LAP              ("/z//////w///DwDw/z8AAAzwAwDwADz8w//Dwz//Pzz8///Dw///PzwAAADADwAAAP//////"),

    LIGHTNING        ("//8P////P/z////w////A////w/8//8/APz//z8A/P//P/D////A////D////z/8////8P//"),
    
    MAP_ARROW        ("////8P///wD///8A/P//AMD//wMA//8DAPD/DwDA////A/z////w////D//////8////////"),

    MOUNTAIN         ("/////////w////8/wP///zD8/8MPD/8DAPzwD//wP/zw///Dw////wD///8PAAAAAPD/////"),
    
    MUSIC            ("////////AADw/w8AAP//8P/w/w//D///8P/w/w//D///8A/w/wAPAP8A8AP/P/D/////////"),
    
    PEDAL            ("//8A////8A///8P/8/8///z8//PDz/8/D/z8/zPw8///ww///w8D/////P//PwD8////////"),
    
    QUESTION_MARK    ("VVVVVVVV/19VVX/VX1X1V/1VVVXVX1VV1V9VVVV/VVVV9VVVVVVVVVVV/VdVVdV/VVVVVVVV"),

    SPEEDO           ("////////A/z//wD/8//D/w//D/8/PD/8/8DD8P8D/wD/D/wP8D/A/wD/D/8P////////////"),

    THERMOSTAT       ("/w/8////DPz//8/8////wP///w/A////wP///w/8////wP///wPw//8PAPz//wDA//8/AP//"),

    UP_ARROW         ("/z/A//8/AMD//8Aw8P8DDw/8D//wD///D//////w////D//////w////D//////w////D///"),

    WORKOUT          ("//////8/APD/P/z/8P/wADz8wwMADz8PAMDz8wAAPD88APDwDw/Aw//D/w///wMA////////"),

    EXCLIMATION      ("////////APD/PwAPwP8A8ADwAwAPADwA8ADAAwAPADwAAADADwAPAP8D8AD8/wMA/P//////"),

    
    NONE             ("////////////////////////////////////////////////////////////////////////"),
    ;

	/**
	 * At two bits per pixel, an icon needs 18 × 12 × 2 = 432 bits, which is 54 bytes of decoded
	 * data.
	 */
	public static final int WIDTH = 18;
	public static final int HEIGHT = 12;
	
	private final String packedBitmapStrings;
	
	DisplayIcon(String packedBitmapStrings) {
		this.packedBitmapStrings = packedBitmapStrings;
	}
	
	/**
	 * Packed bitmap with 2 bits per pixel, row by row (WIDTH x HEIGHT pixels).
	 * @return Base 64 encoded bitmap.
	 */
    public String getEncodedBitmap() {
        return packedBitmapStrings;
    }
	
	public Bitmap toBitmap() {
		byte[] bytes = Base64.decode(getEncodedBitmap(), Base64.DEFAULT);
		if ((bytes == null) || (bytes.length == 0))
			return null;
		return convertToBitmap(bytes, WIDTH, HEIGHT);
	}

    public Bitmap toBitmap(int width, int height) {
        Bitmap bitmap = toBitmap();
        if (bitmap == null)
        	return null;
        return BitmapScaler.scale(bitmap, width, height);
    }

	private Bitmap convertToBitmap(byte[] bytes, int width, int height) {
		DisplayColor[][] pixels = new DisplayColor[width][height];
		for( int y = 0; y < height; ++y ) {
			for( int x = 0; x < width; ++x ) {
				// Pixels run row by row, four per byte, with the first pixel in the lowest bits.
				// For x = 5, y = 1 the bit index is 36 + 10 = 46, which gives byte 5, shift 6 and
				// mask 0xC0.
				int bitIndex = y * (width * 2) + (x * 2);
				int byteIndex = bitIndex >> 3;
				int value = bytes[byteIndex];
				value = value & (3 << (bitIndex & 7));
				value = value >> (bitIndex & 7);
				// Values 0 to 3 map to BLACK, DARK_GREY, LIGHT_GREY and WHITE.
				pixels[x][y] = DisplayColor.fromCode(value);
			}
		}

		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		for( int x = 0; x < width; ++x ) {
			for( int y = 0; y < height; ++y ) {
				DisplayColor color = pixels[x][y];
				// WHITE pixels are skipped, so they keep the new bitmap's initial value instead of
				// getting WHITE's opaque ARGB.
				if (color != DisplayColor.WHITE) {
					bitmap.setPixel(x, y, color.getArgb());
				}
 			}
		}
		return bitmap;
	}

}
