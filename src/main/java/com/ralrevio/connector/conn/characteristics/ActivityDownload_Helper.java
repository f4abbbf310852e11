/*
 * Downloads stored activity summaries and activity data from a BLE device, using one state machine
 * guarded by the lock on downloadState. Public calls, packets routed through processPacket,
 * disconnects and poller ticks all become Event values passed to handleEvent, which dispatches on
 * the current State to one handler per state. Handlers send request packets, check numbered data
 * parts into per-download buffers, and move between header and body states until a completion
 * marker or a failure sends them back to READY through setState, which stops the poller and drops
 * the buffers. Every listener callback is posted to the handler rather than run on the calling
 * thread.
 */
package com.ralrevio.connector.conn.characteristics;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.log.Logger2;
import com.ralrevio.common.threading.Poller;
import com.ralrevio.common.time.DateTime;
import com.ralrevio.common.util.Pair;
import com.ralrevio.connector.capabilities.ActivityDownload;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.connector.conn.devices.btle.BTLECharacteristic;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.txcp.TXCPE_ActivityEndedPacket;
import com.ralrevio.connector.packets.txcp.TXCPE_ActivityPartPacket;
import com.ralrevio.connector.packets.txcp.TXCPE_ActivityStartedPacket;
import com.ralrevio.connector.packets.txcp.TXCPE_SummariesPartPacket;
import com.ralrevio.connector.packets.txcp.TXCPRq_EraseActivitiesPacket;
import com.ralrevio.connector.packets.txcp.TXCPR_AbortOperationPacket;
import com.ralrevio.connector.packets.txcp.TXCPR_GetActivityPacket;
import com.ralrevio.connector.packets.txcp.TXCPR_GetCurrentSummaryPacket;
import com.ralrevio.connector.packets.txcp.TXCPR_GetDeviceTimePacket;
import com.ralrevio.connector.packets.txcp.TXCPR_GetSummariesPacket;
import com.ralrevio.connector.packets.txcp.TXCPR_SetDeviceTimePacket;
import com.ralrevio.connector.packets.txcp.TXCPR_StopActivityPacket;
import com.ralrevio.connector.packets.txcp.TXCP_Activity;
import com.ralrevio.connector.packets.txcp.TXCP_Summary;
import com.ralrevio.connector.util.Features;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * All mutable download state lives in the single downloadState object, and its monitor serializes
 * every state transition, so public calls, packet processing and timer ticks never interleave
 * inside a handler; the query methods take the same lock to read a consistent state.
 */
public class ActivityDownload_Helper extends CharacteristicHelper implements ActivityDownload {

    private static final Logger2 log = new Logger2("ActivityDownload_Helper");

    /**
     * Inputs to the state machine: user_ events come from the public download and cancel methods,
     * req_rsp_ events from processPacket, device_disconnected from onDisconnected and timer_tick
     * from the poller. The params array of handleEvent carries the payload: the response packet
     * for header events, an Integer sequence number and a byte array for body events, and the list
     * of summaries for user_get_activity.
     */
    private enum Event {
        user_get_summaries,
        req_rsp_summaries_header,
        req_rsp_summaries_body,
        req_rsp_summaries_complete,
        user_get_activity,
        req_rsp_activity_header,
        req_rsp_activity_body,
        req_rsp_activity_complete,
        user_abort,
        device_disconnected,
        timer_tick
    }

    /**
     * Each download waits first for a header response and then for numbered body parts. Summaries
     * go READY, WAIT_SUMMARY_HEADER, WAIT_SUMMARY_BODY, READY; activities cycle
     * WAIT_ACTIVITY_HEADER and WAIT_ACTIVITY_BODY once per activity in the batch before returning
     * to READY.
     */
    private enum State {
        READY,
        WAIT_SUMMARY_HEADER,
        WAIT_SUMMARY_BODY,
        WAIT_ACTIVITY_HEADER,
        WAIT_ACTIVITY_BODY,

        ;

        /**
         * Backs isDownloading, while isSummaryState backs isGettingSummaries and isReady backs
         * isBusy, so the three public queries stay consistent with the handler dispatch in
         * handleEvent.
         */
        boolean isActivityState() {
            return this == WAIT_ACTIVITY_BODY || this == WAIT_ACTIVITY_HEADER;
        }

        boolean isSummaryState() {
            return this == WAIT_SUMMARY_BODY || this == WAIT_SUMMARY_HEADER;
        }

        boolean isReady() {
            return this == READY;
        }
    }

    /**
     * Returns true for any argument; returnToReady calls it after the state is already READY and
     * ignores the value.
     */
    private boolean canReturnToReady(boolean isonfig) {
        return true;
    }

    /**
     * Returns true for any argument, so handleReadyState always takes its branch that sends the
     * summaries request.
     */
    private boolean canStartSummaryDownload(boolean isonfig) {
        return true;
    }

    /**
     * Holds the state of the download.
     */
    private static class DownloadState {

        /**
         * Written only by setState; every handler reads it under the same lock, so a handler
         * always sees the state it was dispatched for.
         */
        @NonNull
        State state = State.READY;

        /**
         * Created in handleReadyState only after the first activity request was sent, and set back
         * to null by setState when the state becomes READY; the activity handlers assert it is
         * present.
         */
        ActivityBatch batch;

        /**
         * Created when a summaries header is accepted and set to null on READY; while it is null
         * getActivityCount returns -1.
         */
        SummaryBuffer summaryBuffer;

        /**
         * Not touched by setState: filled from a successful current-summary response, cleared by a
         * successful stop response, and read by getActivity.
         */
        @Nullable
        ActivitySummary currentActivity;

    }

    /**
     * Collects summary parts in arrival order until the device sends the end marker, then decodes
     * them all at once.
     */
    private static class SummaryBuffer {

        /**
         * Next expected part number; the int default makes the first accepted part number 0, and
         * handleSummaryBodyState advances it with one-byte wrap-around.
         */
        public int sequenceNumber;

        @NonNull
        private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

        /**
         * Part count from the summaries header; only the progress percentage uses it, so the end
         * of the transfer is still decided by the end marker.
         */
        private final int expectedParts;

        private int partCount;


        public SummaryBuffer(int expectedParts) {
            this.expectedParts = expectedParts;
        }

        /**
         * Integer percent of parts received, for example 3 of 8 parts gives 3 * 100 / 8 = 37; a
         * header announcing zero parts gives 0 instead of dividing by zero.
         */
        public int getProgress() {
            return expectedParts == 0 ? 0 : partCount * 100 / expectedParts;
        }

        /**
         * The write(byte[]) method inherited from OutputStream declares IOException, but an
         * in-memory ByteArrayOutputStream does not fail, so the checked exception is turned into
         * an AssertionError.
         */
        public void appendPart(@NonNull byte[] bytes) {
            try {
                buffer.write(bytes);
            }
            catch (IOException e) {
                throw new AssertionError(e.getMessage());
            }
            partCount += 1;
        }

        @Nullable
        private List<ActivitySummary> decodeSummaries() {
            List<ActivitySummary> summeries = new ArrayList<>();

            final byte[] bytes = buffer.toByteArray();
            assert bytes != null;

            final Decoder decoder = new Decoder(bytes);

            // Each summary record is 14 bytes long
            if ((decoder.remaining() % 14) != 0) {
                log.error("build invalid number of bytes", decoder.remaining());
                return null;
            }

            while (decoder.remaining() > 0) {
                final TXCP_Summary summary = TXCP_Summary.decodeSessionSummary(0, decoder);
                if (summary == null) {
                    log.error("build decodeSessionSummaryInfo FAILED");
                    return null;
                }
                log.debug("build", summary);

                summeries.add(summary);

                // Checked again after every record so that a record which consumed a number of
                // bytes that is not a multiple of 14 ends decoding with null instead of reading
                // misaligned data.
                if ((decoder.remaining() % 14) != 0) {
                    log.error("build invalid number of bytes", decoder.remaining());
                    return null;
                }
            }

            // Sorts ascending by the millisecond time of each summary; Collections.sort is stable,
            // so summaries with equal times keep their order from the device.
            Collections.sort(summeries, new Comparator() {
                @Override
                public int compare(@NonNull Object o1, @NonNull Object o2) {
                    return compareSummaries((ActivitySummary) o1, (ActivitySummary) o2);
                }

                public int compareSummaries(@NonNull ActivitySummary summary1,
                                            @NonNull ActivitySummary summary2) {
                    final long ts1 = summary1.getDetails().getMs();
                    final long ts2 = summary2.getDetails().getMs();

                    // Compares with explicit branches rather than returning a difference, so two
                    // long times far apart cannot overflow into the wrong int sign.
                    if (ts1 > ts2) {
                        return 1;
                    }
                    else if (ts1 < ts2) {
                        return -1;
                    }
                    else {
                        return 0;
                    }
                }
            });

            return summeries;
        }

    }

    /**
     * One buffer per requested activity, holding its summary, the body parts received and the size
     * announced in its header; each new buffer starts expecting part number 0.
     */
    private static class ActivityBuffer {

        int sequenceNumber;

        long expectedBytes;

        final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

        @NonNull
        final ActivitySummary activity;

        ActivityBuffer(@NonNull ActivitySummary activity) {
            this.activity = activity;
        }

        /**
         * Passes the summary and the concatenated body to TXCP_Activity.decode; a null result
         * makes the body handler report DECODING_ERROR for this activity only.
         */
        @Nullable ActivityDetails decodeActivity() {
            final byte[] bytes = buffer.toByteArray();
            assert bytes != null;

            return TXCP_Activity.decode(activity, bytes);
        }

        /**
         * Percent by bytes rather than parts, for example 1500 received of 6000 announced gives
         * 25; before a header sets expectedBytes it stays 0 and the method returns 0.
         */
        int getProgress() {
            return expectedBytes == 0 ? 0 : (int) ((buffer.size() * 100) / expectedBytes);
        }

        /**
         * Unlike SummaryBuffer no part count is kept, because progress here is measured in bytes.
         */
        void appendPart(@NonNull byte[] bytes) {
            try {
                buffer.write(bytes);
            }
            catch (IOException e) {
                throw new AssertionError(e.getMessage());
            }
        }

    }

    /**
     * A non-static inner class because failAll reports through the enclosing helper's
     * notifyGetActivityFailed. The list acts as a queue: its head is the activity being downloaded
     * and pollBuffer removes it once the end marker arrives.
     */
    private class ActivityBatch {

        @NonNull
        final List<ActivityBuffer> buffers = new ArrayList<>();

        /**
         * Total fixed at construction, so getProgress can tell how many activities have been
         * removed from the queue.
         */
        final int activityCount;


        /**
         * Keeps the order of the given collection as download order, which matters because
         * handleReadyState requests the first element of the same list that becomes the head
         * buffer.
         */
        ActivityBatch(@NonNull Collection<ActivitySummary> activitys) {
            for (ActivitySummary activity : activitys) {
                buffers.add(new ActivityBuffer(activity));
            }

            activityCount = buffers.size();
        }

        @NonNull
        public Pair<Integer, Integer> getProgress() {
            // An empty queue means every activity was polled, so both values report 100.
            if (buffers.isEmpty()) {
                return new Pair<>(100, 100);
            }
            else {
                final int remaining = buffers.size();
                final int complete = activityCount - remaining;

                final int acitivtyPercent = 100 / activityCount;

                final ActivityBuffer activityBuffer = buffers.get(0);
                assert activityBuffer != null;

                final int currentActivityProgress = activityBuffer.getProgress();
                final int batchProgress = complete * acitivtyPercent + currentActivityProgress * acitivtyPercent / 100;

                return new Pair<>(currentActivityProgress, batchProgress);
            }
        }

        /**
         * Throws if the queue is empty, but in the two activity waiting states the queue is never
         * empty because an emptied batch goes straight to READY.
         */
        @NonNull ActivityBuffer getCurrentBuffer() {
            return buffers.get(0);
        }

        @NonNull ActivitySummary getCurrentActivity() {
            return getCurrentBuffer().activity;
        }

        boolean isComplete() {
            return buffers.size() == 0;
        }

        /**
         * Notifies every activity still queued, the current one included, with the same reason;
         * activities already polled were reported when they finished and are not reported again.
         * The buffers are left in place because the caller's returnToReady drops the whole batch.
         */
        void failAll(@NonNull ActivityDownloadResult reason) {
            for (ActivityBuffer activityBuffer : buffers) {
                notifyGetActivityFailed(activityBuffer.activity, reason);
            }
        }

        /**
         * Removes the head before it is decoded, so isComplete and getProgress afterwards describe
         * only the activities still waiting.
         */
        @NonNull ActivityBuffer pollBuffer() {
            final ActivityBuffer result = buffers.get(0);
            buffers.remove(0);
            return result;
        }

    }

    /**
     * Compared with the poller's elapsed time in the two summary states; ACTIVITY_TIMEOUT_MS is
     * used the same way in the two activity states.
     */
    private static final long SUMMARY_TIMEOUT_MS = 20000;

    private static final int SUMMARY_TIMEOUT_TICKS = 20000;

    private static final long ACTIVITY_TIMEOUT_MS = 20000;

    private static final int ACTIVITY_TIMEOUT_TICKS = 20000;


    /**
     * A copy-on-write set, so adding or removing listeners from any thread does not disturb a
     * posted runnable that is iterating, and adding the same listener twice keeps one entry.
     */
    @NonNull
    private final CopyOnWriteArraySet<ActivityDownloadListener> listeners =
            new CopyOnWriteArraySet<ActivityDownloadListener>();

    /**
     * Holds the state and also serves as the lock for every state read and transition.
     */
    @NonNull
    private final DownloadState downloadState = new DownloadState();

    /**
     * Each run feeds a timer_tick event into handleEvent. setState stops the poller on READY and
     * restarts it on every other transition, and the body handlers restart it on each accepted
     * part, so getElapsedMs measures time since the last progress.
     */
    @NonNull
    private final Poller ticker = Poller.create(1000, "ActivityDownload_Helper", new Runnable() {
        @Override
        public void run() {
            handleEvent(Event.timer_tick);
        }
    });


    public ActivityDownload_Helper(@NonNull HandlerRef handlerRef, @NonNull BTLECharacteristic.Type type) {
        super(handlerRef, type);
    }

    @Override
    public void addListener(@NonNull ActivityDownloadListener listener) {
        listeners.add(listener);
    }

    /**
     * Feeds user_abort into the state machine; in READY the abort request is still sent and
     * SUCCESS returned, while a running download fails all its pending items with USER_CANCELLED.
     */
    @Override
    public boolean cancelDownload() {
        log.debug("cancelDownload");
        return handleEvent(Event.user_abort).isSuccess();
    }

    @NonNull
    @Override
    public ActivityDownloadResult downloadActivities(@NonNull Collection<ActivitySummary> activities) {
        log.debug("downloadActivities", activities);
        if (activities.isEmpty()) {
            log.error("downloadActivities empty");
            return ActivityDownloadResult.ERROR;
        }

        final List<ActivitySummary> s = new ArrayList<>();
        s.addAll(activities);
        return handleEvent(Event.user_get_activity, s);

    }

    @Override
    public ActivityDownloadResult downloadActivity(ActivitySummary activities) {
        log.debug("downloadActivity", activities);
        final List<ActivitySummary> s = new ArrayList<>();
        s.add(activities);
        return handleEvent(Event.user_get_activity, s);
    }

    @NonNull
    @Override
    public ActivityDownloadResult downloadSummaries() {
        log.debug("downloadSummaries");
        return handleEvent(Event.user_get_summaries);
    }

    /**
     * Returns the summary from the last successful current-summary response, not the activity of a
     * running download.
     */
    @Override
    public ActivitySummary getActivity() {
        synchronized (downloadState) {
            return downloadState.currentActivity;
        }
    }

    @Override
    public Pair<Integer, Integer> getProgress() {
        synchronized (downloadState) {
            if (downloadState.batch != null) {
                return downloadState.batch.getProgress();
            }
            else {
                return null;
            }
        }
    }

    @Override
    public int getActivityCount() {
        synchronized (downloadState) {
            if (downloadState.summaryBuffer != null) {
                return downloadState.summaryBuffer.getProgress();
            }
            else {
                return -1;
            }
        }
    }

    @Override
    public boolean isBusy() {
        synchronized (downloadState) {
            return !downloadState.state.isReady();
        }
    }

    @Override
    public boolean isDownloading() {
        synchronized (downloadState) {
            return downloadState.state.isActivityState();
        }
    }

    @Override
    public boolean isGettingSummaries() {
        synchronized (downloadState) {
            return downloadState.state.isSummaryState();
        }
    }

    @Override
    public void processPacket(@NonNull Packet packet) {
        final Packet.Type packetType = packet.getPacketType();

        switch (packetType) {
            case TXCPE_ActivityPartPacket:
                final TXCPE_ActivityPartPacket activityPartPacket = (TXCPE_ActivityPartPacket) packet;
                int activityId = activityPartPacket.getSequenceNumber();
                byte[] activityBytes = activityPartPacket.getData();
                // A part without data is the device's end marker, so it becomes the completion
                // event rather than a body event.
                if (activityBytes != null) {
                    handleEvent(Event.req_rsp_activity_body, activityId, activityBytes);
                }
                else {
                    handleEvent(Event.req_rsp_activity_complete);
                }
                break;

            case TXCPE_ActivityStartedPacket:
                notifyActivityStarted(((TXCPE_ActivityStartedPacket) packet).getSummary());
                break;
            case TXCPE_ActivityEndedPacket:
                final TXCPE_ActivityEndedPacket activityInfoPacket = (TXCPE_ActivityEndedPacket) packet;

                notifyActivityEnded(activityInfoPacket.getTime(), activityInfoPacket.getCloseReason(), activityInfoPacket.getSaveState());
                break;

            case TXCPE_SummariesPartPacket:
                final TXCPE_SummariesPartPacket summaryPart = (TXCPE_SummariesPartPacket) packet;

                // The part number travels with the data so handleSummaryBodyState can reject
                // missing, repeated or reordered parts.
                int summaryId = summaryPart.getSequenceNumber();
                byte[] summariesBytes = summaryPart.getData();

                if (summariesBytes != null) {
                    handleEvent(Event.req_rsp_summaries_body, summaryId, summariesBytes);
                }
                else {

                    handleEvent(Event.req_rsp_summaries_complete);
                }
                break;

            case TXCPR_AbortOperationPacket:
                notifyAbort(((TXCPR_AbortOperationPacket) packet).isSuccess());
                break;

            case TXCPR_EraseActivitiesPacket:
                notifyEraseActivities(((TXCPRq_EraseActivitiesPacket) packet).isSuccess());
                break;

            case TXCPR_SetDeviceTimePacket:
                final TXCPR_SetDeviceTimePacket setDeviceTimeRsp = (TXCPR_SetDeviceTimePacket) packet;
                log.logResult(setDeviceTimeRsp.isSuccess(), setDeviceTimeRsp);
                break;

            case TXCPR_GetActivityPacket:
                handleEvent(Event.req_rsp_activity_header, packet);
                break;

            case TXCPR_GetSummariesPacket:
                handleEvent(Event.req_rsp_summaries_header, packet);
                break;

            case TXCPR_StopActivityPacket:
                final TXCPR_StopActivityPacket stopActivityPacket = (TXCPR_StopActivityPacket) packet;

                // Only a successful stop clears the stored current activity, and the summary from
                // the response is passed on to listeners.
                if (stopActivityPacket.isSuccess()) {
                    synchronized (downloadState) {
                        downloadState.currentActivity = null;
                    }
                    notifyStopCurrentActivity(true, stopActivityPacket.getSummary());
                }
                else {
                    notifyStopCurrentActivity(false, null);
                }
                break;

            case TXCPR_GetCurrentSummaryPacket:
                final TXCPR_GetCurrentSummaryPacket getActivityPacket = (TXCPR_GetCurrentSummaryPacket) packet;
                // The stored summary becomes what getActivity returns until a successful stop
                // clears it.
                if (getActivityPacket.isSuccess()) {
                    final ActivitySummary currentSummary = getActivityPacket.getSummary();
                    synchronized (downloadState) {
                        downloadState.currentActivity = currentSummary;
                    }
                    notifyGetCurrentSummary(true, currentSummary);
                }
                else {
                    notifyGetCurrentSummary(false, null);
                }
                break;

            default:
                break;
        }

    }

    @Override
    public void removeListener(@NonNull ActivityDownloadListener listener) {
        listeners.remove(listener);
    }

    @Override
    public boolean sendEraseActivities() {
        log.debug("sendEraseActivities");
        return sendPacket(TXCPRq_EraseActivitiesPacket.encodeRequest(), Packet.Type.TXCPR_EraseActivitiesPacket).isSuccess();
    }

    @Override
    public boolean sendGetCurrentSummary() {
        // The answer comes back through processPacket, which stores its summary for getActivity
        // before notifying listeners.
        log.debug("sendGetCurrentSummary");
        return sendPacket(TXCPR_GetCurrentSummaryPacket.encodeRequest(), Packet.Type.TXCPR_GetCurrentSummaryPacket).isSuccess();
    }

    @Override
    public boolean sendStopCurrentActivity() {
        log.debug("sendStopCurrentActivity");
        return sendPacket(TXCPR_StopActivityPacket.encodeRequest(), Packet.Type.TXCPR_StopActivityPacket).isSuccess();
    }

    @Override
    protected void clearListeners() {
        listeners.clear();
    }

    @Override
    protected void onConnected() {
        super.onConnected();

        if (Features.isEnabled(2)) {
            if (getConnectionParams().getProductType() == ProductType.WAHOO_TICKR_X) {
                registerCapability(Capability.CapabilityType.ActivityDownload);
            }
        }

        sendSetDeviceTime(DateTime.now());
    }

    @Override
    protected void onDisconnected() {
        super.onDisconnected();

        handleEvent(Event.device_disconnected);
    }

    @NonNull
    private ActivityDownloadResult handleUnexpectedEvent(@NonNull Event event) {
        log.error("Unexpected event", event, "in state", getState());
        return ActivityDownloadResult.ERROR;
    }

    @NonNull
    private State getState() {
        synchronized (downloadState) {
            return downloadState.state;
        }
    }

    /**
     * Ensures the Characteristic returns to a {@link State#READY}
     *
     * @param result the result to report
     * @return result
     */
    @NonNull
    private ActivityDownloadResult returnToReady(@NonNull ActivityDownloadResult result) {
        log.infoOrError(result.isSuccess(), "goto_READY", result);
        setState(State.READY);
        canReturnToReady(true);
        return result;
    }


    @NonNull
    private ActivityDownloadResult handleEvent(@NonNull Event event, @NonNull Object... params) {
        synchronized (downloadState) {
            final State state = getState();

            if (event != Event.timer_tick) {
                log.verbose("handleEvent", event, "in", state);
            }

            switch (state) {
                case READY:
                    return handleReadyState(event, params);
                case WAIT_ACTIVITY_HEADER:
                    return handleActivityHeaderState(event, params);
                case WAIT_ACTIVITY_BODY:
                    return handleActivityBodyState(event, params);
                case WAIT_SUMMARY_HEADER:
                    return handleSummaryHeaderState(event, params);
                case WAIT_SUMMARY_BODY:
                    return handleSummaryBodyState(event, params);
                default:
                    Logger2.unexpected(state);
                    return ActivityDownloadResult.ERROR;
            }
        }
    }


    @NonNull
    private ActivityDownloadResult handleReadyState(@NonNull Event event, @NonNull Object[] params) {
        synchronized (downloadState) {
            switch (event) {
                // The send result of the summaries request is not checked; if no header arrives,
                // the header-state timeout ends the request with TIMEOUT. Progress 0 is reported
                // before the state changes.
                case user_get_summaries:
                    if (canStartSummaryDownload(false)) {
                        sendGetSummariesPacket();
                        notifyGetSummariesProgress(0);
                        setState(State.WAIT_SUMMARY_HEADER);
                        return ActivityDownloadResult.SUCCESS;
                    }
                    else {
                        return ActivityDownloadResult.BUSY;
                    }

                // In READY an abort still sends the abort request to the device but changes no
                // local state.
                case user_abort:
                    sendAbortPacket();
                    return ActivityDownloadResult.SUCCESS;

                case user_get_activity:
                    @SuppressWarnings("unchecked")
                    final List<ActivitySummary> summaries = (List<ActivitySummary>) params[0];
                    assert summaries != null;

                    // downloadActivities filters out empty input and downloadActivity always
                    // passes one element, so this throw is reached only through a different
                    // caller.
                    if (summaries.isEmpty()) {
                        throw new AssertionError("Empty summaries");
                    }

                    final ActivitySummary s = summaries.get(0);
                    assert s != null;

                    if (sendGetActivityPacket(s)) {
                        downloadState.batch = new ActivityBatch(summaries);
                        setState(State.WAIT_ACTIVITY_HEADER);
                        return ActivityDownloadResult.SUCCESS;
                    }
                    else {
                        log.error("sendGetActivityPacket FAILED");
                        return ActivityDownloadResult.CONNECTION_ERROR;
                    }

                // A disconnect or a stray summaries end marker in READY is harmless and returns
                // SUCCESS, whereas other stray responses are logged as unexpected and return
                // ERROR.
                case device_disconnected:
                case req_rsp_summaries_complete:
                    return ignoreEvent(event);

                // A tick in READY does nothing and is not logged.
                case timer_tick:
                    return ActivityDownloadResult.SUCCESS;

                case req_rsp_activity_body:
                case req_rsp_activity_complete:
                case req_rsp_activity_header:
                case req_rsp_summaries_body:
                case req_rsp_summaries_header:
                    return handleUnexpectedEvent(event);

                default:
                    Logger2.unexpected(event);
                    return ActivityDownloadResult.ERROR;
            }
        }
    }

    @NonNull
    private ActivityDownloadResult handleActivityBodyState(@NonNull Event event, @NonNull Object[] params) {
        synchronized (downloadState) {
            assert downloadState.batch != null;

            switch (event) {
                case user_abort:
                    sendAbortPacket();
                    downloadState.batch.failAll(ActivityDownloadResult.USER_CANCELLED);
                    return returnToReady(ActivityDownloadResult.USER_CANCELLED);

                case device_disconnected:
                    downloadState.batch.failAll(ActivityDownloadResult.CONNECTION_ERROR);
                    return returnToReady(ActivityDownloadResult.CONNECTION_ERROR);

                // The elapsed time counts from entering this state or from the last accepted part,
                // so a transfer whose parts keep arriving within the timeout never times out
                // however long it runs.
                case timer_tick:
                    final long since = ticker.getElapsedMs();

                    if (since % 5000 == 0) {
                        // Log periodically that we are still waiting
                        log.debug("Still", getState());
                    }

                    if (since >= ACTIVITY_TIMEOUT_MS) {
                        sendAbortPacket();
                        downloadState.batch.failAll(ActivityDownloadResult.TIMEOUT);
                        return returnToReady(ActivityDownloadResult.TIMEOUT);
                    }
                    else {
                        return ActivityDownloadResult.SUCCESS;
                    }

                case req_rsp_activity_body:
                    // processPacket puts the part number at index 0 and the data at index 1.
                    Integer sequenceNumber = (Integer) params[0];
                    assert sequenceNumber != null;

                    byte[] bytes = (byte[]) params[1];
                    assert bytes != null;

                    final ActivityBuffer buffer = downloadState.batch.getCurrentBuffer();
                    // Any mismatch, whether a missing, repeated or reordered part, aborts the
                    // device operation and fails every queued activity with OUT_OF_SEQUENCE_ERROR.
                    final boolean sequenceMatch = buffer.sequenceNumber == sequenceNumber;

                    if (sequenceMatch) {
                        log.verbose("sequenceNumber", sequenceNumber);
                        // Sequence numbers wrap at one byte
                        buffer.sequenceNumber += 1;
                        // Masking keeps the counter in 0 to 255, so after part 255 the next
                        // accepted part is 0.
                        buffer.sequenceNumber = buffer.sequenceNumber & 0xFF;
                        buffer.appendPart(bytes);

                        // Resets the timeout because the device is still sending.
                        ticker.restart();

                        notifyActivityProgress(buffer.activity, downloadState.batch.getProgress());

                        return ActivityDownloadResult.SUCCESS;
                    }
                    else {
                        log.error("unexpected sequenceNumber exp=", buffer.sequenceNumber,
                                "rcvd=", sequenceNumber);
                        sendAbortPacket();
                        downloadState.batch.failAll(ActivityDownloadResult.OUT_OF_SEQUENCE_ERROR);
                        return returnToReady(ActivityDownloadResult.OUT_OF_SEQUENCE_ERROR);
                    }

                case req_rsp_activity_complete:
                    // Removing the head first makes the progress sent next count this activity as
                    // finished, for example with 2 activities the batch value becomes 1 * 50 + 0 =
                    // 50.
                    final ActivityBuffer activityBuffer = downloadState.batch.pollBuffer();

                    final ActivitySummary activity = activityBuffer.activity;
                    final ActivityDetails activityDetails = activityBuffer.decodeActivity();

                    if (activityDetails != null) {
                        notifyActivityProgress(activity, downloadState.batch.getProgress());
                        notifyDownloadActivity(activity, activityDetails);
                    }
                    else {
                        // A decode failure fails only this activity; the batch goes on with the
                        // next one.
                        notifyGetActivityFailed(activity, ActivityDownloadResult.DECODING_ERROR);
                    }

                    if (downloadState.batch.isComplete()) {
                        // The batch ends with SUCCESS even if some of its activities failed to
                        // decode, because those were already reported one by one.
                        return returnToReady(ActivityDownloadResult.SUCCESS);
                    }

                    // Continue with next activity in batch
                    final ActivitySummary nextActivity = downloadState.batch.getCurrentActivity();

                    if (sendGetActivityPacket(nextActivity)) {
                        // Moving from body back to header restarts the poller, so the next
                        // activity gets a fresh timeout.
                        setState(State.WAIT_ACTIVITY_HEADER);
                        return ActivityDownloadResult.SUCCESS;
                    }
                    else {
                        log.error("sendGetActivityPacket FAILED");
                        downloadState.batch.failAll(ActivityDownloadResult.CONNECTION_ERROR);
                        return returnToReady(ActivityDownloadResult.CONNECTION_ERROR);
                    }

                case req_rsp_activity_header:
                case req_rsp_summaries_body:
                case req_rsp_summaries_complete:
                case req_rsp_summaries_header:
                    return handleUnexpectedEvent(event);

                // Further download requests during an activity download are refused, not queued.
                case user_get_activity:
                    return ActivityDownloadResult.ACTIVITY_DOWNLOAD_IN_PROGRESS;

                case user_get_summaries:
                    return ActivityDownloadResult.ACTIVITY_DOWNLOAD_IN_PROGRESS;

                default:
                    throw new AssertionError("Unexpected enum constant " + event);
            }
        }
    }

    @NonNull
    private ActivityDownloadResult handleActivityHeaderState(@NonNull Event event, @NonNull Object[] params) {
        synchronized (downloadState) {
            assert downloadState.batch != null;

            switch (event) {
                case user_abort:
                    sendAbortPacket();
                    downloadState.batch.failAll(ActivityDownloadResult.USER_CANCELLED);
                    return returnToReady(ActivityDownloadResult.USER_CANCELLED);

                case device_disconnected:
                    downloadState.batch.failAll(ActivityDownloadResult.CONNECTION_ERROR);
                    return returnToReady(ActivityDownloadResult.CONNECTION_ERROR);

                case timer_tick:
                    long since = ticker.getElapsedMs();

                    if (since % 5000 == 0) {
                        // Log periodically that we are still waiting
                        log.debug("Still", getState());
                    }

                    if (since >= ACTIVITY_TIMEOUT_MS) {
                        sendAbortPacket();
                        downloadState.batch.failAll(ActivityDownloadResult.TIMEOUT);
                        return returnToReady(ActivityDownloadResult.TIMEOUT);
                    }
                    else {
                        return ActivityDownloadResult.SUCCESS;
                    }

                case req_rsp_activity_header:
                    final TXCPR_GetActivityPacket getActivityResponse = (TXCPR_GetActivityPacket) params[0];
                    assert getActivityResponse != null;

                    if (getActivityResponse.isSuccess()) {
                        final int format = getActivityResponse.getFormat();
                        // Only formats 0 and 1 are accepted; any other value aborts the device
                        // operation and fails the batch with UNRECOGNIZED_FORMAT.
                        if ((format != 0) && (format != 1)) {
                            sendAbortPacket();
                            downloadState.batch.failAll(ActivityDownloadResult.UNRECOGNIZED_FORMAT);
                            log.error("handleEvent_WAIT_ACTIVITY_HEADER format=" + format);
                            return returnToReady(ActivityDownloadResult.UNRECOGNIZED_FORMAT);
                        }
                        else {
                            final ActivityBuffer buffer = downloadState.batch.getCurrentBuffer();

                            final DateTime expected = buffer.activity.getDetails();
                            final DateTime rcsvd = getActivityResponse.getTime();

                            // The reply's time must equal the time of the requested summary, which
                            // rejects a reply for a different activity with UNEXPECTED_ACTIVITY.
                            if (rcsvd.equals(expected)) {
                                // The announced size only drives progress; the end of the body is
                                // still decided by the end marker, not by this byte count.
                                buffer.expectedBytes = getActivityResponse.getActivitySize();
                                setState(State.WAIT_ACTIVITY_BODY);
                                return ActivityDownloadResult.SUCCESS;
                            }
                            else {
                                sendAbortPacket();
                                downloadState.batch.failAll(ActivityDownloadResult.UNEXPECTED_ACTIVITY);
                                log.error("handleEvent_WAIT_ACTIVITY_HEADER expected=" + expected
                                        + " actual=" + rcsvd);
                                return returnToReady(ActivityDownloadResult.UNEXPECTED_ACTIVITY);
                            }
                        }
                    }
                    else {
                        // An unsuccessful reply fails the batch with DEVICE_ERROR without sending
                        // an abort.
                        downloadState.batch.failAll(ActivityDownloadResult.DEVICE_ERROR);
                        return returnToReady(ActivityDownloadResult.DEVICE_ERROR);
                    }

                case req_rsp_activity_body:
                case req_rsp_activity_complete:
                case req_rsp_summaries_body:
                case req_rsp_summaries_complete:
                case req_rsp_summaries_header:
                    return handleUnexpectedEvent(event);

                // Requests made while a header is awaited are refused in the same way as during a
                // body.
                case user_get_summaries:
                    return ActivityDownloadResult.ACTIVITY_DOWNLOAD_IN_PROGRESS;

                case user_get_activity:
                    return ActivityDownloadResult.ACTIVITY_DOWNLOAD_IN_PROGRESS;

                default:
                    throw new AssertionError("Unexpected enum constant " + event);
            }
        }
    }

    @NonNull
    private ActivityDownloadResult handleSummaryBodyState(@NonNull Event event, @NonNull Object[] params) {
        synchronized (downloadState) {
            assert downloadState.summaryBuffer != null;

            switch (event) {
                case user_abort:
                    sendAbortPacket();
                    notifyGetSummariesFailed(ActivityDownloadResult.USER_CANCELLED);
                    return returnToReady(ActivityDownloadResult.USER_CANCELLED);

                case device_disconnected:
                    notifyGetSummariesFailed(ActivityDownloadResult.CONNECTION_ERROR);
                    return returnToReady(ActivityDownloadResult.CONNECTION_ERROR);

                case timer_tick:
                    long since = ticker.getElapsedMs();

                    if (since % 5000 == 0) {
                        // Log periodically that we are still waiting
                        log.debug("Still", getState());
                    }

                    if (since >= SUMMARY_TIMEOUT_MS) {
                        sendAbortPacket();
                        notifyGetSummariesFailed(ActivityDownloadResult.TIMEOUT);
                        return returnToReady(ActivityDownloadResult.TIMEOUT);
                    }
                    else {
                        return ActivityDownloadResult.SUCCESS;
                    }

                case req_rsp_summaries_body:
                    Integer sequenceNumber = (Integer) params[0];
                    assert sequenceNumber != null;

                    byte[] bytes = (byte[]) params[1];
                    assert bytes != null;

                    final boolean sequenceMatch = downloadState.summaryBuffer.sequenceNumber == sequenceNumber;
                    // Logs at error level only when the numbers differ.
                    log.debugOrError(sequenceMatch, "sequence", sequenceNumber, downloadState.summaryBuffer.sequenceNumber);

                    // Same one-byte wrap as for activity parts: after part 255 the buffer expects
                    // part 0.
                    if (sequenceMatch) {
                        // Sequence numbers wrap at one byte
                        downloadState.summaryBuffer.sequenceNumber += 1;
                        downloadState.summaryBuffer.sequenceNumber = downloadState.summaryBuffer.sequenceNumber & 0xFF;
                        downloadState.summaryBuffer.appendPart(bytes);

                        ticker.restart();

                        notifyGetSummariesProgress(downloadState.summaryBuffer.getProgress());

                        return ActivityDownloadResult.SUCCESS;
                    }
                    else {
                        sendAbortPacket();
                        notifyGetSummariesFailed(ActivityDownloadResult.OUT_OF_SEQUENCE_ERROR);
                        return returnToReady(ActivityDownloadResult.OUT_OF_SEQUENCE_ERROR);
                    }

                case req_rsp_summaries_complete:
                    // Decodes only at the end marker, so a short or malformed total length is
                    // caught here and reported as DECODING_ERROR.
                    final List<ActivitySummary> summaries = downloadState.summaryBuffer.decodeSummaries();

                    if (summaries != null) {
                        // Progress 100 is posted before the list, so listeners see completion
                        // before receiving the summaries.
                        notifyGetSummariesProgress(100);
                        notifyGetSummaries(summaries);
                        return returnToReady(ActivityDownloadResult.SUCCESS);
                    }
                    else {
                        notifyGetSummariesFailed(ActivityDownloadResult.DECODING_ERROR);
                        return returnToReady(ActivityDownloadResult.DECODING_ERROR);
                    }

                case req_rsp_activity_body:
                case req_rsp_activity_complete:
                case req_rsp_activity_header:
                case req_rsp_summaries_header:
                    return handleUnexpectedEvent(event);

                case user_get_activity:
                    return ActivityDownloadResult.SUMMARY_DOWNLOAD_IN_PROGRESS;

                case user_get_summaries:
                    return ActivityDownloadResult.SUMMARY_DOWNLOAD_IN_PROGRESS;

                default:
                    throw new AssertionError("Unexpected enum constant " + event);
            }
        }
    }

    @NonNull
    private ActivityDownloadResult handleSummaryHeaderState(@NonNull Event event, @NonNull Object[] params) {
        synchronized (downloadState) {
            switch (event) {
                case user_abort:
                    sendAbortPacket();
                    notifyGetSummariesFailed(ActivityDownloadResult.USER_CANCELLED);
                    return returnToReady(ActivityDownloadResult.USER_CANCELLED);

                case device_disconnected:
                    notifyGetSummariesFailed(ActivityDownloadResult.CONNECTION_ERROR);
                    return returnToReady(ActivityDownloadResult.CONNECTION_ERROR);

                case timer_tick:
                    long since = ticker.getElapsedMs();

                    if (since % 5000 == 0) {
                        // Log periodically that we are still waiting
                        log.debug("Still", getState());
                    }

                    if (since >= SUMMARY_TIMEOUT_MS) {
                        sendAbortPacket();
                        notifyGetSummariesFailed(ActivityDownloadResult.TIMEOUT);
                        return returnToReady(ActivityDownloadResult.TIMEOUT);
                    }
                    else {
                        return ActivityDownloadResult.SUCCESS;
                    }

                case req_rsp_summaries_header:
                    final TXCPR_GetSummariesPacket summaryResponse = (TXCPR_GetSummariesPacket) params[0];
                    assert summaryResponse != null;

                    if (summaryResponse.isSuccess()) {
                        final int format = summaryResponse.getFormat();
                        // Formats other than 0 and 1 abort the device operation and fail the
                        // request with UNRECOGNIZED_FORMAT.
                        if ((format != 0) && (format != 1)) {
                            sendAbortPacket();
                            notifyGetSummariesFailed(ActivityDownloadResult.UNRECOGNIZED_FORMAT);
                            log.error("handleEvent_WAIT_SUMMARY_HEADER format=" + format);
                            return returnToReady(ActivityDownloadResult.UNRECOGNIZED_FORMAT);
                        }
                        else {
                            // The header's part count sizes the progress calculation, and the 1
                            // percent report follows the 0 percent sent when the request started.
                            downloadState.summaryBuffer = new SummaryBuffer(summaryResponse.getPartCount());
                            notifyGetSummariesProgress(1);
                            setState(State.WAIT_SUMMARY_BODY);
                            return ActivityDownloadResult.SUCCESS;
                        }
                    }
                    else {
                        notifyGetSummariesFailed(ActivityDownloadResult.DEVICE_ERROR);
                        return returnToReady(ActivityDownloadResult.DEVICE_ERROR);
                    }

                // An end marker before any header means the device finished without sending
                // summaries, which is treated as DEVICE_ERROR.
                case req_rsp_summaries_complete:
                    notifyGetSummariesFailed(ActivityDownloadResult.DEVICE_ERROR);
                    return returnToReady(ActivityDownloadResult.DEVICE_ERROR);

                case req_rsp_activity_body:
                case req_rsp_activity_complete:
                case req_rsp_activity_header:
                case req_rsp_summaries_body:
                    return handleUnexpectedEvent(event);

                // Activity downloads are refused, not queued, while summaries are being fetched.
                case user_get_activity:
                    return ActivityDownloadResult.SUMMARY_DOWNLOAD_IN_PROGRESS;

                case user_get_summaries:
                    return ActivityDownloadResult.SUMMARY_DOWNLOAD_IN_PROGRESS;

                default:
                    throw new AssertionError("Unexpected enum constant " + event);
            }
        }
    }

    @NonNull
    private ActivityDownloadResult ignoreEvent(@NonNull Event event) {
        log.info("Ignoring event", event, "in state", getState());
        return ActivityDownloadResult.SUCCESS;
    }

    /**
     * Set the characteristic's {@link State}. To prevent threading issues, only this method should
     * change the state.
     *
     * @param toState the new state of the Characteristic
     * @return the old state.
     */
    @NonNull
    private State setState(@NonNull State toState) {
        synchronized (downloadState) {
            final State fromState = downloadState.state;
            if (downloadState.state != toState) {
                downloadState.state = toState;
                log.debug("setState", fromState, ">>", toState);
                log.setPrefix(toState.toString());
                if (toState == State.READY) {
                    ticker.stop();

                    downloadState.batch = null;
                    downloadState.summaryBuffer = null;
                }
                else {
                    ticker.restart();
                }
            }
            return fromState;
        }
    }

    /**
     * Like every notify method: log, return early when no listener is registered, otherwise post
     * one runnable that iterates the set when it runs, so listeners added after posting are also
     * called. Here the abort response's success flag goes to onBusyChanged.
     */
    private void notifyAbort(final boolean success) {
        log.logResult(success, "notifyAbort", success);

        if (listeners.isEmpty()) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                for (ActivityDownloadListener listener : listeners) {
                    listener.onBusyChanged(success);
                }
            }
        });
    }

    /**
     * Forwards the end time, close reason and save state of the device-side activity to
     * onActivityClosed.
     */
    private void notifyActivityEnded(
            @NonNull final DateTime timeStamp,
            @NonNull final ActivityCloseReason closeReason,
            @NonNull final ActivitySaveState saveState) {
        log.debug("notifyActivityEnded", timeStamp, closeReason, saveState);

        if (listeners.isEmpty()) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                for (ActivityDownloadListener listener : listeners) {
                    listener.onActivityClosed(timeStamp, closeReason, saveState);
                }
            }
        });
    }

    /**
     * Forwards the summary of an activity the device reports as started to onActivityStarted.
     */
    private void notifyActivityStarted(@NonNull final ActivitySummary summary) {
        log.debug("notifyActivityStarted", summary);

        if (listeners.isEmpty()) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                for (ActivityDownloadListener listener : listeners) {
                    listener.onActivityStarted(summary);
                }
            }
        });
    }

    /**
     * Called once per activity that decoded, after its progress update.
     */
    private void notifyDownloadActivity(@NonNull final ActivitySummary summary, @NonNull final ActivityDetails details) {
        log.debug("notifyDownloadActivity", details);

        if (listeners.isEmpty()) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                for (ActivityDownloadListener listener : listeners) {
                    listener.onActivityDetails(summary, details);
                }
            }
        });
    }

    /**
     * Sent for every accepted part and for each finished activity, so it skips the log; first is
     * the current activity percent and second the batch percent.
     */
    private void notifyActivityProgress(@NonNull final ActivitySummary summary, @NonNull final Pair<Integer, Integer> percents) {
        if (listeners.isEmpty()) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                for (ActivityDownloadListener listener : listeners) {
                    listener.onActivityProgress(summary, percents.first, percents.second);
                }
            }
        });
    }

    /**
     * Passes the erase response's success flag to onConnectionChanged.
     */
    private void notifyEraseActivities(final boolean success) {
        log.logResult(success, "notifyEraseActivities", success);

        if (listeners.isEmpty()) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                for (ActivityDownloadListener listener : listeners) {
                    listener.onConnectionChanged(success);
                }
            }
        });
    }

    /**
     * Called by failAll for each queued activity and directly for a decode failure, always with
     * the reason that ended that activity.
     */
    private void notifyGetActivityFailed(@NonNull final ActivitySummary summary, @NonNull final ActivityDownloadResult reason) {
        log.error("notifyGetActivityFailed", summary, reason);
        if (listeners.isEmpty()) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                for (ActivityDownloadListener listener : listeners) {
                    listener.onActivityFinished(summary, reason);
                }
            }
        });
    }

    /**
     * Passes the current-summary response to onSummaryChanged, with a null summary on failure.
     */
    private void notifyGetCurrentSummary(final boolean success,
                                         @Nullable final ActivitySummary summary) {
        log.logResult(success, "notifyGetCurrentSummary", success, summary);

        if (listeners.isEmpty()) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                for (ActivityDownloadListener listener : listeners) {
                    listener.onSummaryChanged(success, summary);
                }
            }
        });
    }

    /**
     * Receives the decoded list already sorted oldest first.
     */
    private void notifyGetSummaries(@NonNull final List<ActivitySummary> summaries) {
        log.debug("notifyGetSummaries", summaries.size());
        if (listeners.isEmpty()) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                for (ActivityDownloadListener listener : listeners) {
                    listener.onActivitiesFound(summaries);
                }
            }
        });
    }

    /**
     * Failures of a summaries download reach listeners only through onResult.
     */
    private void notifyGetSummariesFailed(@NonNull final ActivityDownloadResult reason) {
        log.error("notifyGetSummariesFailed", reason);
        if (listeners.isEmpty()) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                for (ActivityDownloadListener listener : listeners) {
                    listener.onResult(reason);
                }
            }
        });
    }

    /**
     * Percent values come from the request start (0), header acceptance (1), each part and
     * completion (100).
     */
    private void notifyGetSummariesProgress(final int percent) {
        log.verbose("notifyGetSummariesProgress", percent);
        if (listeners.isEmpty()) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                for (ActivityDownloadListener listener : listeners) {
                    listener.onProgress(percent);
                }
            }
        });
    }

    /**
     * Passes the stop response to onSummaryFinished, with a null summary on failure.
     */
    private void notifyStopCurrentActivity(final boolean success,
                                           @Nullable final ActivitySummary summary) {
        log.logResult(success, "notifyStopCurrentActivity", success, summary);

        if (listeners.isEmpty()) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                for (ActivityDownloadListener listener : listeners) {
                    listener.onSummaryFinished(success, summary);
                }
            }
        });
    }

    // SEND PACKETS ----------------------------------------------------------------------------------

    private boolean sendAbortPacket() {
        // The handlers ignore this result and move to READY whether or not the abort was sent.
        log.debug("sendAbortPacket");
        return sendPacket(TXCPR_AbortOperationPacket.encodeRequest(), Packet.Type.TXCPR_AbortOperationPacket).isSuccess();
    }

    /**
     * The summary is encoded into the request, and the header handler later checks that the reply
     * carries the same time.
     */
    private boolean sendGetActivityPacket(@NonNull ActivitySummary activity) {
        log.debug("sendGetActivityPacket", activity);
        return sendPacket(TXCPR_GetActivityPacket.encodeRequest(activity), Packet.Type.TXCPR_GetActivityPacket).isSuccess();
    }

    private boolean sendGetDeviceTime() {
        // Returns only whether the time request was sent.
        log.debug("sendGetDeviceTime");
        return sendPacket(TXCPR_GetDeviceTimePacket.encodeRequest(), Packet.Type.TXCPR_GetDeviceTimePacket).isSuccess();
    }

    /**
     * Discards the send result, so handleReadyState cannot tell whether the summaries request went
     * out.
     */
    private void sendGetSummariesPacket() {
        log.debug("sendGetSummariesPacket");
        sendPacket(TXCPR_GetSummariesPacket.encodeRequest(), Packet.Type.TXCPR_GetSummariesPacket);
    }

    /**
     * Called from onConnected with the current time; processPacket only logs the device's answer.
     */
    private boolean sendSetDeviceTime(@NonNull final DateTime dateTime) {
        log.debug("sendSetDeviceTime", dateTime);
        return sendPacket(TXCPR_SetDeviceTimePacket.encodeRequest(dateTime), Packet.Type.TXCPR_SetDeviceTimePacket).isSuccess();
    }

}
