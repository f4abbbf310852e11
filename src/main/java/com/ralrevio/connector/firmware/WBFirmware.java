/*
 * Parses a text firmware image into address-tagged code blocks and then serves it one packet per
 * call for transfer. Loading reads '@' lines that start blocks, ';' lines carrying version,
 * checksums, sizes and encryption flags, and hex byte lines, and ignores lines that start with
 * 'q'. Sending walks the blocks with encodeDataPacket: each block gets a start packet (0x04), data
 * packets (0x05), and an end packet (0x06), and one end-of-transfer packet (0x07) follows the last
 * block. resetCodePointer must run between loading and sending, because loading leaves the cursor
 * on the last block.
 */
package com.ralrevio.connector.firmware;

import com.ralrevio.common.io.FileHelper;
import com.ralrevio.common.log.Log;

import java.io.File;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class WBFirmware {

	private static final String TAG = "WBFirmware";

	/**
	 * Size of every packet buffer; a data packet is a 2-byte header plus up to 18 code bytes.
	 */
	public static final int WF_WFCP_MAX_PACKET_SIZE = 20;

	/**
	 * Initial capacity only; the list grows beyond it.
	 */
	private static final int WF_WAHOO_BLUE_MAX_CODE_BLOCKS = 32;
	static final int WF_WAHOO_BLUE_MAX_CODE_BLOCK_SIZE = 1024;

	// ////////////////////////////////////////////////////////////////
	private final ArrayList<WBCodeBlock> codeBlocks;
	/**
	 * While loading, this is the block that bytes are appended to; while sending, it is the block
	 * being sent.
	 */
	private WBCodeBlock currentCodeBlock;
	/**
	 * Counts the blocks added while loading; while sending, it is the index of the current block
	 * and the basis for blockPercent.
	 */
	private int blockIndex;
	/**
	 * Checksums and sizes from ';' lines, each built from two hex bytes with the low byte first;
	 * they are sent when bootloadCommandVersion is 2 or higher.
	 */
	private int usChecksumA;
	private int usChecksumB;
	private int usChecksumIVT;
	private int usSizeA;
	private int usSizeB;

	/**
	 * Used instead of the values above when bootloadCommandVersion is below 2; the IVT checksum is
	 * shared by both.
	 */
	private int usChecksumA_Full;
	private int usChecksumB_Full;
	private int usSizeA_Full;
	private int usSizeB_Full;

	// bookkeeping for send
	private char ucSequence;
	/**
	 * Set once end-of-transfer has been encoded, after which hasDataToSend is false.
	 */
	private boolean bEndTransferSent;

	// Encryption
	private boolean isEncrypted;

	// from bootloadCommandVersion
	private int bootloadCommandVersion;


	// ////////////////////////////////////////////////////////////////
	public WBFirmware() {
		codeBlocks = new ArrayList<WBCodeBlock>(WF_WAHOO_BLUE_MAX_CODE_BLOCKS);
		currentCodeBlock = null;
		blockIndex = 0;
		usChecksumA = 0;
		usChecksumB = 0;
		usChecksumIVT = 0;
		usSizeA = 0;
		usSizeB = 0;
		bootloadCommandVersion = 0;
	}

	boolean loadFromLineArray(List<String> lines) {
		// An empty list fails; blank lines are skipped, and parsing stops at the first line that
		// fails, keeping the blocks read so far.
		boolean result = lines.size() > 0;
		if (result) {
			for (String line : lines) {
				if (line.length() != 0 && !parseLine(line)) {
					result = false;
					break;
				}
			}
		}
		return result;
	}

	public int blockPercent() {
		// For example, at block index 3 of 8 blocks: 300 / 8 = 37 percent, using integer division.
		return (blockIndex * 100) / codeBlocks.size();
	}

	public int codeSize() {
		int length = 0;
		for (WBCodeBlock block : codeBlocks) {
			length += block.length();
		}
		return length;
	}

	public boolean hasDataToSend() {
		return codeBlocks.size() > 0 && !bEndTransferSent;
	}

	public long ulBaseAddress() {
		// Start address of the first block, or 0 when nothing was loaded.
		return (codeBlocks.size() > 0) ? codeBlocks.get(0).getStartAddress() : 0;
	}

	private WBCodeBlock addBlock(long address) {
		WBCodeBlock block = new WBCodeBlock(address);

		codeBlocks.add(block);
		blockIndex++;
		currentCodeBlock = block;
		return block;
	}

	private void addCodeByte(byte codeByte) {
		// Needs an earlier '@' line to have created a block. A full block spills into a new block
		// 1024 bytes further on, so a full block at 0x8000 continues at 0x8400.
		if (currentCodeBlock.hasRemainingCapacity()) {
			currentCodeBlock.addByte(codeByte);
		} else {
			long newBlockAddress = currentCodeBlock.getStartAddress() + WF_WAHOO_BLUE_MAX_CODE_BLOCK_SIZE;
			addBlock(newBlockAddress).addByte(codeByte);
		}
	}

	private long parseAddress(String line) {
		// Everything after '@' is hex, so "@8000" gives 32768.
		return Long.parseLong(line.substring(1, line.length()), 16);
	}

	private boolean parseChecksum(String line) {
		// Expects "; id: lo hi [lo hi]". For example "; a: 34 12 00 04" gives checksum 0x1234 and
		// size 0x0400; unknown ids still return true, and parseLine ignores the result.
		String[] strs = line.split(" ");
		if (strs.length > 3 && strs[2].length() == 2 && strs[3].length() == 2) {
			char ucLo = (char) Integer.parseInt(strs[2], 0x10);
			char ucHi = (char) Integer.parseInt(strs[3], 0x10);
			int checksum = (ucHi << 8) | ucLo;
			boolean result = true;
			String line_id = strs[1];
			if (line_id.equals("a:")) {
				usChecksumA = checksum;
				if (strs.length > 5 && strs[4].length() == 2 && strs[5].length() == 2) {
					ucLo = (char) Integer.parseInt(strs[4], 0x10);
					ucHi = (char) Integer.parseInt(strs[5], 0x10);
					usSizeA = (ucHi << 8) | ucLo;
				}
			} else if (line_id.equals("b:")) {
				usChecksumB = checksum;
				if (strs.length > 5 && strs[4].length() == 2 && strs[5].length() == 2) {
					ucLo = (char) Integer.parseInt(strs[4], 0x10);
					ucHi = (char) Integer.parseInt(strs[5], 0x10);
					usSizeB = (ucHi << 8) | ucLo;
				}
			} else if (line_id.equals("i:") || line_id.equals("v:")) {
				usChecksumIVT = checksum;
			} else if (line_id.equals("a_enc:")) {
				isEncrypted = true;
			} else if (line_id.equals("b_enc:")) {
				isEncrypted = true;
			} else if (line_id.equals("a_full:")) {
				usChecksumA_Full = checksum;
				ucLo = (char) Integer.parseInt(strs[4], 0x10);
				ucHi = (char) Integer.parseInt(strs[5], 0x10);
				usSizeA_Full = (ucHi << 8) | ucLo;
			} else if (line_id.equals("b_full:")) {
				usChecksumB_Full = checksum;
				ucLo = (char) Integer.parseInt(strs[4], 0x10);
				ucHi = (char) Integer.parseInt(strs[5], 0x10);
				usSizeB_Full = (ucHi << 8) | ucLo;
			}
			return result;
		}
		return false;
	}

	private boolean parseCode(String line) {
		boolean result = false;
		// Each two-character token is read as one hex byte, and other tokens are skipped; a
		// two-character token that is not hex throws NumberFormatException, which fromFile
		// catches.
		String[] strs = line.split(" ");
		if (strs.length > 0) {
			result = true;
			for (String code : strs) {
				if (code.length() == 2) {
					addCodeByte((byte) Integer.parseInt(code, 0x10));
				}
			}
		}
		return result;
	}

	private boolean parseLine(String line) {
		boolean result = false;
		// ';' lines always count as success. An '@' line succeeds when the new block keeps the
		// parsed address.
		if (line.length() > 0) {
			result = true;
			char c = line.charAt(0);
			if (c == '@') {
				long address = parseAddress(line);
				WBCodeBlock block = addBlock(address);
				result = block.getStartAddress() == address;
				currentCodeBlock = block;
			} else if (c == ';') {
				if (line.startsWith("; v:")) {
					parseVersion(line);
				} else {
					parseChecksum(line);
				}
			} else if (c != 'q') {
				result = parseCode(line);
			}
		}
		return result;
	}

	private boolean parseVersion(String line) {
		String[] strs = line.split(" ");
		if (strs.length > 2) {
			String[] verList = strs[2].split("\\.");
			return verList.length > 3;
		}
		return false;
	}

	public boolean resetCodePointer() {
		// Rewinds each block and clears the send state; returns false and changes nothing when
		// there are no blocks.
		if (codeBlocks.size() > 0) {
			for (WBCodeBlock block : codeBlocks) {
				block.resetCodePointer();
			}
			currentCodeBlock = codeBlocks.get(0);
			blockIndex = 0;
			ucSequence = 0;
			bEndTransferSent = false;
			return true;
		}
		return false;
	}

	public byte encodeDataPacket(ByteBuffer data) {
		// One packet per call, in a fixed order per block: start, data until the block is
		// exhausted, end; then the next block's start, and after the last block a single
		// end-of-transfer. Returns 0 once everything has been sent.
		byte[] bytes = new byte[WF_WFCP_MAX_PACKET_SIZE];
		int packet_bytes = 0;
		byte msg_id = 0;
		if (currentCodeBlock.hasRemainingBytes()) {
			if (!currentCodeBlock.isStartSent()) {
				Log.v(TAG, "encodeDataPacket block start", currentCodeBlock.getStartAddress());
				packet_bytes = currentCodeBlock.encodeStartPacket(bytes);
				msg_id = 0x04;
				ucSequence = 0;
			} else {
				Log.v(TAG, "encodeDataPacket packet", (int) ucSequence);
				msg_id = 0x05;
				bytes[0] = msg_id;
				bytes[1] = (byte) ucSequence++;
				// For example, a 1024-byte block takes 56 packets of 18 bytes, then one packet of
				// 16.
				packet_bytes = 2 + currentCodeBlock.copyBytes(18, bytes, 2);
			}
		} else {
			if (!currentCodeBlock.isEndSent()) {
				Log.v(TAG, "encodeDataPacket end of block", blockIndex, currentCodeBlock.length());
				packet_bytes = currentCodeBlock.encodeEndPacket(bytes);
				msg_id = 0x06;
			} else if (blockIndex < codeBlocks.size() - 1) {
				// The next block's start packet goes out in the same call that moves on to that
				// block.
				currentCodeBlock = codeBlocks.get(++blockIndex);
				ucSequence = 0;
				Log.v(TAG, "encodeDataPacket new block", blockIndex, currentCodeBlock.getStartAddress());
				packet_bytes = currentCodeBlock.encodeStartPacket(bytes);
				msg_id = 0x04;
				ucSequence = 0;
			} else if (!bEndTransferSent) {
				Log.v(TAG, "encodeDataPacket end of transfer");
				packet_bytes = encodeEndOfTransferMessage(bytes);
				bEndTransferSent = true;
				msg_id = 7;
			} else {
				Log.v(TAG, "encodeDataPacket nothing to load", codeBlocks.size(), blockIndex);
				msg_id = 0x00;
				packet_bytes = 0;
			}
		}
		if (packet_bytes > 0) {
			// All 20 bytes are written whenever a packet exists, so data must have at least 20
			// bytes remaining.
			for (int index = 0; index < WF_WFCP_MAX_PACKET_SIZE; ++index) {
				data.put(bytes[index]);
			}
		}
		((Buffer) data).position(packet_bytes);
		return msg_id;
	}

	private int encodeEndOfTransferMessage(byte[] bytes) {
		Log.v(TAG, "encodeEndOfTransferMessage" + bootloadCommandVersion + " csa: " + usChecksumA + ", csb: " + usChecksumB + ", civ: " + usChecksumIVT);

		// Layout is the id byte followed by five 16-bit little-endian fields: checksum A, checksum
		// B, IVT checksum, size A and size B, 11 bytes in total.
		bytes[0] = 0x07;
		if (bootloadCommandVersion >= 2) {
			bytes[1] = (byte) usChecksumA;
			bytes[2] = (byte) (usChecksumA >> 8);
			bytes[3] = (byte) usChecksumB;
			bytes[4] = (byte) (usChecksumB >> 8);
			bytes[5] = (byte) usChecksumIVT;
			bytes[6] = (byte) (usChecksumIVT >> 8);
			bytes[7] = (byte) usSizeA;
			bytes[8] = (byte) (usSizeA >> 8);
			bytes[9] = (byte) usSizeB;
			bytes[10] = (byte) (usSizeB >> 8);
		} else {
			bytes[1] = (byte) usChecksumA_Full;
			bytes[2] = (byte) (usChecksumA_Full >> 8);
			bytes[3] = (byte) usChecksumB_Full;
			bytes[4] = (byte) (usChecksumB_Full >> 8);
			bytes[5] = (byte) usChecksumIVT;
			bytes[6] = (byte) (usChecksumIVT >> 8);
			bytes[7] = (byte) usSizeA_Full;
			bytes[8] = (byte) (usSizeA_Full >> 8);
			bytes[9] = (byte) usSizeB_Full;
			bytes[10] = (byte) (usSizeB_Full >> 8);
		}
		return 11;
	}

	public byte getEncryptedByte() {
		return (byte) (isEncrypted ? 0x01 : 0x00);
	}

	public boolean isEncrypted() {
		return isEncrypted;
	}

	public void setBootloadCommandVersion(byte ver) {
		Log.d(TAG, "setBootloadCommandVersion", ver);
		this.bootloadCommandVersion = ver;
	}

	// ///////////////////////////////////////////////////////////////////
	public static WBFirmware fromFile(File file) {
		// Returns null when reading fails or anything throws; whether loading succeeded is not
		// checked, so a partly parsed image is still returned.
		try {
			ArrayList<String> lines = new ArrayList<String>();
			FileHelper.Result rRead = FileHelper.readLines(file, lines);
			if (rRead != FileHelper.Result.SUCCESS) {
				Log.e(TAG, "fromFile reading file FAILED", file, rRead);
				return null;
			}
			WBFirmware firmware = new WBFirmware();
			firmware.loadFromLineArray(lines);
			return firmware;
		} catch (Exception e) {
			Log.e(TAG, "fromFile", e.getMessage());
			e.printStackTrace();
		}

		return null;
	}
}
