package com.bellenix.app.noneui.RTV;

/**
 * ByteWriter provides helper functions that write big-endian
 * int and short values into byte arrays.
 */
public class ByteWriter {
	/**
	 * Writes value big-endian at offset and returns false, writing nothing, when fewer than 4
	 * bytes remain. E.g. 0x01020304 becomes 01 02 03 04.
	 */
	public static boolean writeInt(byte[] data, int offset, int value){
		int length = data.length;
		if(length - offset < 4)//check if content full
			return false;
		//write buffer
		data[offset] = (byte)((value >> 24) & 0xFF);
		data[offset+1] = (byte)((value >> 16)& 0xFF);
		data[offset+2] = (byte)((value >> 8)& 0xFF);
		data[offset+3] = (byte)(value& 0xFF);
		
		return true;		

	}
	
	/**
	 * value is a boxed Short, so null throws on unboxing. Returns false, writing nothing, when
	 * fewer than 2 bytes remain.
	 */
	public static boolean writeShort(byte[] data, int offset, Short value) {
		int length = data.length;
		if (length - offset < 2) // check if content full
			return false;
		// write buffer
		data[offset] = (byte) ((value >> 8) & 0xFF);
		data[offset + 1] = (byte) (value & 0xFF);

		return true;
	}
}
