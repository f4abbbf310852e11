package com.ralrevio.connector.firmware;

/**
 * One block of a WBFirmware image: up to WF_WAHOO_BLUE_MAX_CODE_BLOCK_SIZE bytes loaded from its
 * start address, with the read pointer and flags of its transfer. The start packet is 0x04, the
 * start address (uint32) and the block length (uint16); the end packet is 0x06 and the 16-bit sum
 * of the block's bytes; values go low byte first.
 */
class WBCodeBlock {

	private final long startAddress;
	private final byte[] code = new byte[WBFirmware.WF_WAHOO_BLUE_MAX_CODE_BLOCK_SIZE];
	private int length;
	private int codePointer;
	private boolean startSent;
	private boolean endSent;

	WBCodeBlock(long startAddress) {
		this.startAddress = startAddress;
	}

	long getStartAddress() {
		return startAddress;
	}

	int length() {
		return length;
	}

	boolean hasRemainingCapacity() {
		return length < code.length;
	}

	void addByte(byte b) {
		code[length++] = b;
	}

	void resetCodePointer() {
		codePointer = 0;
		startSent = false;
		endSent = false;
	}

	boolean hasRemainingBytes() {
		return codePointer < length;
	}

	boolean isStartSent() {
		return startSent;
	}

	boolean isEndSent() {
		return endSent;
	}

	/** Copies up to max bytes from the read pointer into dest at offset and returns their count. */
	int copyBytes(int max, byte[] dest, int offset) {
		int count = Math.min(max, length - codePointer);
		System.arraycopy(code, codePointer, dest, offset, count);
		codePointer += count;
		return count;
	}

	int encodeStartPacket(byte[] bytes) {
		bytes[0] = 0x04;
		for (int i = 0; i < 4; i++) {
			bytes[1 + i] = (byte) (startAddress >> (8 * i));
		}
		bytes[5] = (byte) length;
		bytes[6] = (byte) (length >> 8);
		startSent = true;
		return 7;
	}

	int encodeEndPacket(byte[] bytes) {
		int sum = 0;
		for (int i = 0; i < length; i++) {
			sum += code[i] & 0xFF;
		}
		bytes[0] = 0x06;
		bytes[1] = (byte) sum;
		bytes[2] = (byte) (sum >> 8);
		endSent = true;
		return 3;
	}
}
