/*
 * Wraps a UTF-8 string in a 3-byte header of a key byte and two length bytes, and with a nonzero
 * key scrambles each payload byte by mixing in the key and its position. encryption returns raw
 * bytes, which callers Base64 encode, while decryption takes the Base64 text, decodes it and
 * reverses the scrambling.
 */
package com.syviria.mal;

import java.util.Random;

import org.kobjects.base64.Base64;

public class Cryption {
	public static int PACKET_HEADER_SIZE = 3; // 包头字节数(iRandom, iLength) // 3
										// bytes header

	// 在数据前加上包头(随机数, 总长度)；需要加密时用随机数对每个字节进行变换
	// Prepends the header (random key, total length); when encrypting, each
	// payload byte is scrambled with the random key. Returns null on failure.
	static public byte[] encryption(String strSndBuf, boolean bEncryption) {
		byte[] pSndBuf = null;
		byte[] pTempBuffer = null;
		int iSize = 0;

		try {
			pSndBuf = strSndBuf.getBytes("UTF-8");

			iSize = pSndBuf.length;
			pTempBuffer = new byte[PACKET_HEADER_SIZE + iSize]; // 加上HEADER的长度
			if (bEncryption) // 需要产生随机数进行加密
			{
				Random rd = new Random();
				// The result lies in -127..127; a value of 0 selects the unscrambled branch below.
				pTempBuffer[0] = (byte) (rd.nextInt() % 128);
			} else {
				pTempBuffer[0] = 0;
			}

			// The length is stored as a short in little-endian order, so totals above 32767 wrap;
			// decryption never reads these bytes and uses the buffer length instead.
			short iLength = (short) (PACKET_HEADER_SIZE + iSize);
			byte[] byteLength = toBytes(iLength);
			pTempBuffer[1] = byteLength[0];
			pTempBuffer[2] = byteLength[1];

			// 需要加密
			if (pTempBuffer[0] != 0) {

				// 以下为加密部分
				for (int i = 0; i < iSize; i++) {
					pTempBuffer[PACKET_HEADER_SIZE + i] = pSndBuf[i];

					// Step one adds (key XOR i) mod 256, and step two XORs with key XOR (payload
					// length - i). With key 3, length 2, i 0 and byte 65: 65 + 3 = 68, then 68 XOR
					// 1 = 69.
					pTempBuffer[PACKET_HEADER_SIZE + i] = (byte) (((pTempBuffer[PACKET_HEADER_SIZE
							+ i] & 0xff) + ((pTempBuffer[0] & 0xff ^ i)))
							% 256);
					pTempBuffer[PACKET_HEADER_SIZE + i] = (byte) ((pTempBuffer[PACKET_HEADER_SIZE
							+ i] & 0xff ^ ((pTempBuffer[0] & 0xff ^ iSize - i)))
							% 256);
				}
			} else {

				// 不需要加密
				for (int i = 0; i < iSize; i++) {
					pTempBuffer[PACKET_HEADER_SIZE + i] = pSndBuf[i];
				}
			}

		} catch (Exception e) {
			pTempBuffer = null;
		}

		return pTempBuffer;
	}

	// 对Base64编码的数据进行解密；包头随机数为0时返回空串，出错时返回"wrong"
	static public String decryption(String content) {
		try {
			byte[] pBuffer = Base64.decode(content);
			String s = "";
			// A decoded buffer shorter than 3 bytes throws here and ends up returning "wrong".
			byte[] pNewBuffer = new byte[pBuffer.length - 3];
			int iSize = pBuffer.length;
			// A zero key byte returns the empty string.
			if (pBuffer[0] != 0) {
				for (int i = PACKET_HEADER_SIZE; i < iSize; i++) {
					// Since iSize includes the header, iSize - i equals the encryptor's length
					// minus the payload index. The XOR is undone first, then the addition, with
					// 256 added when negative: 69 XOR 1 = 68, 68 - 3 = 65.
					int t1 = (pBuffer[i] & 0xff ^ ((pBuffer[0] & 0xff ^ (iSize - i)))) % 256;
					if (t1 < 0) {
						t1 = t1 + 256;
					}
					pNewBuffer[i - PACKET_HEADER_SIZE] = (byte) t1;

					int t2 = ((pNewBuffer[i - PACKET_HEADER_SIZE] & 0xff) - ((i - PACKET_HEADER_SIZE ^ pBuffer[0] & 0xff)))
							% 256;
					if (t2 < 0) {
						t2 = t2 + 256;
					}
					pNewBuffer[i - PACKET_HEADER_SIZE] = (byte) t2;
				}
				s = new String(pNewBuffer, "UTF-8");
			} else {
				return s;
			}
			return s;
		} catch (Exception e) {
			e.printStackTrace();
			return "wrong";
		}
	}

	/**
	 * Big-endian: most significant byte first.
	 */
	static byte[] toBytes(int i) {
		byte[] result = new byte[4];
		result[0] = (byte) (i >> 24);
		result[1] = (byte) (i >> 16);
		result[2] = (byte) (i >> 8);
		result[3] = (byte) (i);
		return result;
	}

	/**
	 * Low byte first, so 0x0103 gives {0x03, 0x01}.
	 */
	static byte[] toBytes(short x) {
		byte[] ret = new byte[2];
		ret[0] = (byte) (x & 0xff);
		ret[1] = (byte) (x >> 8 & 0xff);
		return ret;
	}
}
