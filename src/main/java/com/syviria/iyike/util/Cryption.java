/*
 * Frames a string as UTF-8 bytes behind a five-byte header and can scramble the body with a
 * per-packet key byte; decryption reverses this starting from a Base64 string. Header byte 0 holds
 * the key, and 0 means plain. Bytes 1 and 2 hold the total length, low byte first, and bytes 3 and
 * 4 stay zero.
 */
package com.syviria.iyike.util;

import java.util.Random;

import org.kobjects.base64.Base64;

public class Cryption {

    /**
     * Body bytes start at this offset in both directions.
     */
    public static  int PACKET_HEADER_SIZE = 5;

    public static byte[] encryption(String strSndBuf ,boolean bEncryption){
    	byte[]  pTempBuffer;
    	try{
    		byte[] pSndBuf = strSndBuf.getBytes("UTF-8");
    		int iSize = pSndBuf.length;

    		pTempBuffer = new byte[iSize + PACKET_HEADER_SIZE];
    		if(bEncryption){
    			 Random rd = new Random();
                 // The key lies in -127..127 and is stored signed; the body loop below tests this
                 // byte rather than the flag.
                 pTempBuffer[0] = (byte)((rd.nextInt()%128));
    		}
            else{
            	pTempBuffer[0] = 0;
            }

    		// The total length is cast to short; for example, a 10-byte body gives 15, stored as
    		// 0x0F then 0x00.
    		short iLength = (short) (iSize + PACKET_HEADER_SIZE);
    		byte[] byteLength = toBytes(iLength);
            pTempBuffer[1] = byteLength[0];
            pTempBuffer[2] = byteLength[1];

            if(pTempBuffer[0] != 0){
            	for (int i = 0; i < iSize ; i++){

                  // Each body byte is shifted up by (key ^ index) and then XORed with (key ^ (size
                  // - index)), all mod 256; decryption undoes the XOR first and then the addition.
                  pTempBuffer[i+PACKET_HEADER_SIZE] = (byte)((((int)pSndBuf[i]&0XFF) + (((int)pTempBuffer[0]&0XFF)^(i)))%256);
                  pTempBuffer[i+PACKET_HEADER_SIZE] = (byte)((((int)pTempBuffer[i+PACKET_HEADER_SIZE]&0XFF) ^ (((int)pTempBuffer[0]&0XFF) ^ (iSize-i)))%256);

                }
            }else{
            	for (int i = 0; i < iSize ; i++){
                    pTempBuffer[i+PACKET_HEADER_SIZE] = pSndBuf[i];
                  }
            }

    	}catch(Exception e){
    		pTempBuffer = null;
    	}

    	return pTempBuffer;
    }

    public static String decryption(String str){
    	try{
	    	byte[]  pBuffer = Base64.decode(str);
	    	byte[]  pNewBuffer = new byte[pBuffer.length - PACKET_HEADER_SIZE];
	    	int iSize = pBuffer.length;
	        // A zero key byte means the body is plain UTF-8, so it is returned as is.
	        if(pBuffer[0] == 0){
	        	return new String(pBuffer, PACKET_HEADER_SIZE, iSize - PACKET_HEADER_SIZE, "UTF-8");
	        }

	        for (int i = PACKET_HEADER_SIZE ; i < iSize ; i++){

                int t1 = ( ((int)pBuffer[i]&0XFF) ^  ( ((int)pBuffer[0]&0XFF) ^ (iSize - i)))%256;

                if(t1 < 0)
                    t1 = t1+256;

                pNewBuffer[i-PACKET_HEADER_SIZE] = (byte)t1 ;
                int t2 = (((int)pNewBuffer[i-PACKET_HEADER_SIZE]&0XFF) - ((i-PACKET_HEADER_SIZE)^((int)pBuffer[0]&0XFF)))%256;

                if(t2 < 0)
                    t2 = t2+256;

                pNewBuffer[i-PACKET_HEADER_SIZE] = (byte)  t2;
            }

	        return new String(pNewBuffer,"UTF-8");

    	}catch(Exception e){
            e.printStackTrace();
    	}

    	       // Any failure, such as bad Base64 or input shorter than the header, returns the
    	       // literal "wrong" instead of throwing.
    	       return "wrong";
    }


	/**
	 * Gives the big-endian four-byte form; the header uses the short overload below, which is two
	 * bytes and little-endian.
	 */
	static byte[] toBytes(int i)
	{
	  byte[] result = new byte[4];

	  result[0] = (byte) (i >> 24);
	  result[1] = (byte) (i >> 16);
	  result[2] = (byte) (i >> 8);
	  result[3] = (byte) (i);

	  return result;
	}
    static byte[] toBytes(short x) {
	    return new byte[] {(byte)(x&0xFF),(byte)((x>>8)&0xFF)};

	 }
}
