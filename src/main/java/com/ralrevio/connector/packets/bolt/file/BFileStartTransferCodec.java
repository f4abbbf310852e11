/*
 * Builds and parses the payloads for starting a file transfer. A request names a path, an
 * operation, a compression flag and a byte offset. A response carries a result code, a size and
 * the same flags. Requests go out through encodeReq, which splits the payload with BlobChunker,
 * while decodeReq reads one payload that has already been joined. Responses are written by
 * encodeRsp as a single payload and read back by decodeRsp from a standard blob. Operation and
 * compression share one flags byte, written by encodeFlags and read by parseOperation and
 * parseZipped, so those three must stay in step. Both decoders log failures and return null
 * instead of throwing.
 */
package com.ralrevio.connector.packets.bolt.file;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseArray;

import com.ralrevio.common.codecs.BitReader;
import com.ralrevio.common.codecs.BitWriter;
import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.codecs.Encoder;
import com.ralrevio.common.log.Logger2;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.bolt.blob.BlobChunker;
import com.ralrevio.connector.packets.bolt.blob.StdBlobCodec;
import com.ralrevio.connector.packets.bolt.blob.StdBlobRsp;

import java.util.List;

public class BFileStartTransferCodec {

    private static final @NonNull Logger2 LOG = new Logger2("BFileStartTransferCodec");

    public enum BFileOperation {
        NONE,
        PUSH,
        PULL,
        DELETE,
    }

    /**
     * Result codes as carried in one byte of the response payload; each code from 0 to 8 maps to
     * exactly one constant.
     */
    public enum BFileStartTransferResult {
        SUCCESS(0),
        FILE_NOT_FOUND(1),
        BUSY(2),
        INVALID_OFFSET(3),
        FILE_ACCESS_ERROR(4),
        OFFSET_AT_END(5),
        INVALID_FILE_REQ(6),
        COMPRESSION_FAILED(7),
        UNSPECIFIED_ERROR(8);

        public static final @NonNull BFileStartTransferResult[] VALUES = values();
        /**
         * Code-to-constant index read by fromCode; it is filled by the static block below, which
         * must run after this initializer.
         */
        private static @NonNull SparseArray<BFileStartTransferResult> BY_CODE = new SparseArray<>();
        static {
            for (BFileStartTransferResult val : VALUES) {
                // If two constants share a code, class initialization fails here, so neither
                // constant can silently shadow the other in the index.
                if (BY_CODE.indexOfKey(val.code) >= 0) {
                    throw new AssertionError("Non unique code " + val.code);
                } else {
                    BY_CODE.put(val.code, val);
                }
            }
        }

        private final int code;

        BFileStartTransferResult(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        public boolean isSuccess() {
            return this == SUCCESS;
        }

        /**
         * Never returns null: any code with no constant, such as 9 or a negative value, becomes
         * UNSPECIFIED_ERROR, so callers cannot tell an unknown code from a real code 8.
         */
        public static @NonNull BFileStartTransferResult fromCode(int code) {
            BFileStartTransferResult result = BY_CODE.get(code);
            return (result != null) ? result : UNSPECIFIED_ERROR;
        }
    }

    /**
     * Decoded or outgoing request; the offset is kept as given, with no range check.
     */
    public static class Request extends BFilePacket {

        private final @NonNull String path;
        private final boolean zipped;
        private final long offset;
        private final @NonNull BFileOperation operation;

        public Request(@NonNull String path, @NonNull BFileOperation operation, boolean zipped, long offset) {
            super(Packet.Type.BFileStartTransferReqPart);
            this.path = path;
            this.zipped = zipped;
            this.offset = offset;
            this.operation = operation;
        }

        public long getOffset() {
            return offset;
        }

        public @NonNull String getPath() {
            return path;
        }

        public @NonNull BFileOperation getOperation() {
            return operation;
        }

        public boolean isZipped() {
            return zipped;
        }

        @Override public String toString() {
            return "BFileStartTransferCodec.Req [" + operation + " " + path + " offset=" + offset + "]";
        }
    }

    /**
     * Decoded response; result is null only when the blob payload was empty, and then size is 0,
     * operation is NONE and zipped is false.
     */
    public static class Response extends BFilePacket {

        private final @NonNull StdBlobRsp blob;
        private final @Nullable BFileStartTransferResult result;
        private final long size;
        private final @NonNull BFileOperation operation;
        private final boolean zipped;

        /**
         * @param blob  the std blob rsp
         * @param result  the response result
         * @param size  the size
         * @param operation  the operation
         * @param zipped  true if zip response
         */
        public Response(@NonNull StdBlobRsp blob, @Nullable BFileStartTransferResult result, long size, @NonNull BFileOperation operation, boolean zipped) {
            super(Packet.Type.BFileStartTransferRsp);
            this.blob = blob;
            this.result = result;
            this.size = size;
            this.operation = operation;
            this.zipped = zipped;
        }

        /**
         * @return the result (null if the blob has no payload)
         */
        public @Nullable BFileStartTransferResult getResult() {
            return result;
        }

        /**
         * @return the size
         */
        public long getSize() {
            return size;
        }

        /**
         * @return true if response is zipped
         */
        public boolean isZipped() {
            return zipped;
        }

        public @NonNull StdBlobRsp getBlob() {
            return blob;
        }

        /**
         * True only for PULL; a DELETE response also has flag bit 0 set but still answers false
         * here.
         */
        public boolean isPull() {
            return operation == BFileOperation.PULL;
        }

        @Override public String toString() {
            return "BFileStartTransferCodec.Rsp [" + blob + " result=" + result + " size=" + size + " zip=" + zipped + "]";
        }
    }

    /**
     * Payload layout is a zero byte, the flags byte, the path written with tn, then the offset as
     * u64; the start and last opcodes and the session id go to BlobChunker, which splits the
     * payload into the returned list.
     */
    public static @NonNull List<byte[]> encodeReq(int protocolVersion, @NonNull String path, long offset,
                                             @NonNull BFileOperation operation, boolean zipped, int sessionId) {
        Encoder payloadEncoder = new Encoder();
        payloadEncoder.u8(0);
        payloadEncoder.i8(encodeFlags(operation, zipped));
        payloadEncoder.tn(path);
        payloadEncoder.u64(offset);
        int opCodeStart = BFilePacket.OpCode.START_FILE_TRANSFER_REQ.getCode();
        int opCodeLast = BFilePacket.OpCode.START_FILE_TRANSFER_REQ_LAST.getCode();
        return BlobChunker.chunk(payloadEncoder.toByteArray(), protocolVersion, 0, opCodeStart, opCodeLast, sessionId);
    }

    /**
     * Uses the same leading zero byte and flags byte as the request, then one byte of result code
     * and the size as u64; unlike encodeReq, the array is returned whole and not chunked.
     */
    public static @NonNull byte[] encodeRsp(@NonNull BFileStartTransferResult result,
                                       @NonNull BFileOperation operation, long size, boolean zipped) {
        Encoder payloadEncoder = new Encoder();
        payloadEncoder.u8(0);
        payloadEncoder.i8(encodeFlags(operation, zipped));
        payloadEncoder.i8(result.getCode());
        payloadEncoder.u64(size);
        return payloadEncoder.toByteArray();
    }

    // ============================================================================================

    public static @Nullable Request decodeReq(@NonNull byte[] payload) {
        try {
            Decoder payloadDecoder = new Decoder(payload);
            // The leading byte must be 0 to match what encodeReq writes; the fields after it are
            // read in the same order they were written.
            payloadDecoder.expectu8(0);
            int flags = payloadDecoder.readi8();
            String path = payloadDecoder.readtn();
            long offset = payloadDecoder.readu64();
            BFileOperation operation = parseOperation(flags);
            boolean zipped = parseZipped(flags);
            return new Request(path, operation, zipped, offset);
        } catch (Exception ex) {
            LOG.error("decodeReq Exception", ex);
            ex.printStackTrace();
            return null;
        }
    }

    public static @Nullable Response decodeRsp(@NonNull Decoder rxBlob) {
        try {
            // The standard blob wrapper is parsed first; its payload, not the raw decoder, holds
            // the response fields.
            final StdBlobRsp stdBlob = StdBlobCodec.decodeStdBlobRsp(rxBlob);
            if (stdBlob == null) {
                LOG.error("decodeRsp decodeStdBlobRsp FAILED");
                return null;
            }
            final byte[] payload = stdBlob.getPayload();
            // An empty payload counts as a valid reply and yields a Response with a null result,
            // not a decode failure.
            if (payload.length == 0) {
                return new Response(stdBlob, null, 0, BFileOperation.NONE, false);
            }
            Decoder payloadDecoder = new Decoder(payload);
            payloadDecoder.expectu8(0);
            int flags = payloadDecoder.readi8();
            // Read as a signed byte; any code with no constant, including a negative one, turns
            // into UNSPECIFIED_ERROR through fromCode.
            int resultCode = payloadDecoder.readi8();
            long size = payloadDecoder.readu64();
            BFileOperation operation = parseOperation(flags);
            boolean zipped = parseZipped(flags);
            BFileStartTransferResult result = BFileStartTransferResult.fromCode(resultCode);
            return new Response(stdBlob, result, size, operation, zipped);
        } catch (Exception ex) {
            LOG.error("decodeRsp Exception", ex);
            ex.printStackTrace();
            return null;
        }
    }

    // ============================================================================================

    private static @NonNull BFileOperation parseOperation(int flags) {
        if (BitReader.isSet(flags, 0)) {
            return BitReader.isSet(flags, 2) ? BFileOperation.DELETE : BFileOperation.PULL;
        } else {
            return BFileOperation.PUSH;
        }
    }

    private static boolean parseZipped(int flags) {
        return BitReader.isSet(flags, 1);
    }

    /**
     * Examples: a zipped DELETE sets bits 0, 1 and 2; an unzipped PULL sets only bit 0; PUSH and
     * NONE set no operation bits, leaving only bit 1 when zipped.
     */
    private static int encodeFlags(@NonNull BFileOperation operation, boolean zipped) {
        int flags = 0;
        flags = BitWriter.set(flags, 0, (operation == BFileOperation.PULL) || (operation == BFileOperation.DELETE));
        flags = BitWriter.set(flags, 1, zipped);
        flags = BitWriter.set(flags, 2, operation == BFileOperation.DELETE);
        return flags;
    }

}
