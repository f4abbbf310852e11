/*
 * Manages a binding to the ANT radio service through a small state machine, and once bound hands
 * out adapter info, providers and configured channels. Bind and unbind requests, the service
 * connection callbacks, a one-second poll tick and package-install notices all become Event
 * values. dispatchEvent passes each one, under the stateHolder lock, to the current State object.
 * That state decides whether to call tryBind, unbindService or setState. Until a BoundState is
 * reached, getAntService returns null and the getters return null or an empty list. A static RSSI
 * bias is set once, from the firmware version of the first acquired channel, and is shared by all
 * instances.
 */
package com.ralrevio.connector.conn.stacks.ant;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dsi.ant.AntService;
import com.dsi.ant.channel.AdapterInfo;
import com.dsi.ant.channel.AntChannel;
import com.dsi.ant.channel.AntCommandFailedException;
import com.dsi.ant.channel.Capabilities;
import com.dsi.ant.channel.ChannelNotAvailableException;
import com.dsi.ant.channel.NetworkKey;
import com.dsi.ant.channel.PredefinedNetwork;
import com.dsi.ant.channel.UnsupportedFeatureException;
import com.dsi.ant.message.LibConfig;
import com.dsi.ant.message.LowPrioritySearchTimeout;
import com.ralrevio.common.time.TimeUtil;
import com.ralrevio.common.log.Logger2;
import com.ralrevio.common.threading.PeriodicTask;
import com.ralrevio.common.intents.PackageInstallIntentListener;
import com.ralrevio.connector.util.ant.ANTChecker;

import java.util.ArrayList;
import java.util.Collection;

class ANTServiceBinder {
	
	/**
	 * Inputs to the state machine. The handlers cast the argument without checking: bound carries
	 * the AntService as args[0], and poll carries the tick count as a Long.
	 */
	private enum Event {
		bind_req,
		unbind_req,
		bound,
		unbound,
		poll,
		ant_install,
	}
	
	/**
	 * Static logger shared by all instances. setState sets its prefix to the new state's name, so
	 * each log line shows the state it came from.
	 */
	@NonNull private static final Logger2 log = new Logger2("ANTServiceBinder"); 
	
	/**
	 * Offset added to ANT RSSI values, null until it has been determined
	 * from the ANT firmware version.
	 */
	@Nullable private static Integer rssiBias;
	
	@NonNull private final Context context;
	
	/**
	 * Holds the current state and is also the lock for every read or change of it. The initial
	 * state is ReadyState.
	 */
	@NonNull private final StateHolder stateHolder  = new StateHolder();
	
	/**
	 * The binder given to onServiceConnected is wrapped in a new AntService and passed as the
	 * bound event's argument. A disconnect becomes an unbound event.
	 */
	@NonNull private final ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			log.debug("<< SERVICE onServiceConnected", name);
			dispatchEvent(Event.bound, new AntService(binder));
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			log.debug("<< SERVICE onServiceDisconnected", name);
			dispatchEvent(Event.unbound);
		}
	};
	
	/**
	 * While running, ticks every 1000 ms and reports its tick count as the poll argument.
	 * BindingState uses it as a timeout and RecoveringState uses it to pace retries.
	 */
	@NonNull private final PeriodicTask pollTask = new PeriodicTask(1000, "ANTService") {
		@Override
		protected void onTick() {
			dispatchEvent(Event.poll, pollTask.getTickCount());
		}
	};

	@NonNull private final PackageInstallIntentListener packageListener = new PackageInstallIntentListener(){
		
		@Override
		protected void onPackageAdded(@NonNull String packageName) {
			// The filter only checks that both substrings appear, so any package whose name
			// contains them wakes the state machine.
			if (packageName.contains("ant") && packageName.contains("dsi")) {
				log.debug("<< PackageInstallIntentListener onPackageAdded", packageName);
				dispatchEvent(Event.ant_install);
			}

		}};
	
	ANTServiceBinder(@NonNull Context context) {
		this.context = context;
	}
	
	/**
	 * Never returns null: a missing provider, a null result or any exception gives an empty list.
	 * A ChannelNotAvailableException leaves the state alone, but any other exception counts as a
	 * lost connection and dispatches unbound.
	 */
	@NonNull public Collection<AdapterInfo> getAdaptersInfo() {
		final com.dsi.ant.channel.a_2 adapterProvider = getAntAdapterProvider();
		
		if (adapterProvider == null) {
			log.warn("getAdaptersInfo no adapter provider (yet)");
			return new ArrayList<>();
		}
		
		try {
			long start = TimeUtil.upTimeMs();
			
			Collection<AdapterInfo> adaptersInfo = adapterProvider.a(context);
			
			if (adaptersInfo == null) {
				adaptersInfo = new ArrayList<>();
			}
			
			log.info("getAdaptersInfo", adaptersInfo.size(), "took", TimeUtil.upTimeMs() - start, "ms");
			
			return adaptersInfo;

		} catch (ChannelNotAvailableException e) {
			log.error("getAdaptersInfo ChannelNotAvailableException", e);
			e.printStackTrace();
			return new ArrayList<>();
			
		} catch (Exception e) {
			log.error("getAdaptersInfo Exception", e);
			e.printStackTrace();
			
			dispatchEvent(Event.unbound);
			return new ArrayList<>();
		}
	}
	
	/**
	 * Returns the result of service.g(), or null when not bound or when the call throws. Only a
	 * RemoteException counts as a lost service and dispatches unbound; an
	 * UnsupportedFeatureException just yields null.
	 */
	@Nullable public com.dsi.ant.channel.a_2 getAntAdapterProvider() {
		AntService service = getAntService();
		
		if (service == null) {
			log.warn("getAntAdapterProvider no service (yet)");
			return null;
		}
		
		try {
			com.dsi.ant.channel.a_2 provider = service.g();
			return provider;
			
		} catch (RemoteException e) {
			log.error("getAntAdapterProvider RemoteException", e);
			e.printStackTrace();
			dispatchEvent(Event.unbound);
			return null;
			
		} catch (UnsupportedFeatureException e) {
			log.error("getAntAdapterProvider UnsupportedFeatureException", e);
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Returns the result of service.f(), or null when not bound. A RemoteException also dispatches
	 * unbound.
	 */
	@Nullable public com.dsi.ant.channel.b getAntChannelProvider() {
		AntService service = getAntService();
		
		if (service == null) {
			log.error("getAntChannelProvider no service");
			return null;
		}
		
		try {
			com.dsi.ant.channel.b provider = service.f();
			return provider;
			
		} catch (RemoteException e) {
			log.error("getAntChannelProvider RemoteException", e);
			e.printStackTrace();
			dispatchEvent(Event.unbound);
			return null;
		}
	}
	
	/**
	 * Lets outside code report a dead service. Binding and Bound move to Recovering, Recovering
	 * ignores it, and Ready logs it as unexpected.
	 */
	public void handleEventUnbound() {
		log.warn("handleEventUnbound");
		dispatchEvent(Event.unbound);
	}
	
	/**
	 * @return the acquired channel, or null on failure
	 */
	@Nullable ANTChannel acquireChannel(@NonNull Context context, 
			@NonNull AntAdapter antAdapter,
			@NonNull com.dsi.ant.channel.c statusListener,
			@NonNull com.dsi.ant.channel.d dataListener) {
		
		// Sets up the channel in a fixed order: get the provider, request a channel on the
		// adapter's network, attach both listeners, set the channel type, then make the remaining
		// configuration calls. Only then is the channel wrapped and the RSSI bias checked. Any
		// failure returns null, and where a channel was already obtained, q() is called on it.
		long timerStart = TimeUtil.upTimeMs();
		com.dsi.ant.channel.b channelProvider = getAntChannelProvider();
		
		if (channelProvider == null) {
			log.debug("acquireChannel getAntChannelProvider FAILED");
			return null;
		}
		
		log.info("acquireChannel", antAdapter);
		
		AntChannel antChannel = null;
		try {
			ANTNetworkType antNetworkType = antAdapter.getNetworkType();
			
			// lpst and capabilities are changed only when the adapter is background scanning.
			// Otherwise capabilities stays null and lpst is passed as constructed to the
			// channel-type call.
			com.dsi.ant.message.c lpst = new com.dsi.ant.message.c();
			
			Capabilities capabilities;
			if (antAdapter.isBackgroundScanning()) {
				capabilities = new Capabilities();
				capabilities.b(true);
				lpst.d();
			} else {
				capabilities = null;
			}
			
			// ANT_PLUS requests a channel on the predefined ANT+ network. The other listed type
			// passes the key built by getNetworkKey instead.
			switch (antNetworkType) {
			case ANT_PLUS:
				antChannel = channelProvider.a(context, PredefinedNetwork.ANT_PLUS, null, capabilities);
				break;
				
			case SHIMANO:
				antChannel = channelProvider.a(context, getNetworkKey(), null, capabilities);
				break;
			}
			
			antChannel.a(statusListener);
			antChannel.a(dataListener);
			
			// A command failure here is rethrown as UnsupportedFeatureException, so it reaches
			// that catch branch and is logged as an unsupported feature.
			try {
				antChannel.a(antAdapter.getChannelType(), lpst);
			} catch (AntCommandFailedException e) {
				e.printStackTrace();
				throw new UnsupportedFeatureException(e.getMessage());
			}
			
			antChannel.i();
			
			antChannel.c(antAdapter.getChannelId());
			antChannel.a(antAdapter.getPeriod());
			antChannel.d(antAdapter.getRfFrequency());
			
			// Set the low priority search timeout
			LowPrioritySearchTimeout searchTimeout = antAdapter.getLowPrioritySearchTimeout();
			if (searchTimeout != null) {
				antChannel.a(searchTimeout);
			}
			
			LibConfig libConfig = new LibConfig();
			libConfig.a(true);
			libConfig.b(true);
			antChannel.a(libConfig);
			
			ANTChannel acquiredChannel = new ANTChannel(antChannel);
			
			// Only the first successful acquisition sets rssiBias; on later calls checkSetRssiBias
			// returns early.
			checkSetRssiBias(context, acquiredChannel.getAntVersionString());
			
			log.debug("acquireChannel OK took", TimeUtil.elapsedMs(timerStart) + "ms");
			return acquiredChannel;
			
		} catch (ChannelNotAvailableException e) {
			log.error("acquireChannel ChannelNotAvailableException", e);
			e.printStackTrace();
			return null;
			
		} catch (RemoteException e) {
			log.error("acquireChannel RemoteException", e);
			e.printStackTrace();
			dispatchEvent(Event.unbound);
			if (antChannel != null) antChannel.q();
			return null;
			
		} catch (UnsupportedFeatureException e) {
			log.error("acquireChannel UnsupportedFeatureException", e);
			e.printStackTrace();
			if (antChannel != null) antChannel.q();
			return null;
			
		} catch (AntCommandFailedException e) {
			log.error("acquireChannel", AntDevice.describe(e));
			e.printStackTrace();
			if (antChannel != null) antChannel.q();
			return null;
		}
	}

	/**
	 * Registers for package installs before sending bind_req, so an install while in
	 * WaitServicesState can retry the bind. From Ready, bind_req runs tryBind.
	 */
	void bind() {
		log.debug("bind");
		packageListener.register(context);
		dispatchEvent(Event.bind_req);
	}
	
	/**
	 * Only BoundState returns a service. So this is null before the connection completes and after
	 * any unbind or disconnect.
	 */
	@Nullable AntService getAntService() {
		synchronized (stateHolder) {
			return stateHolder.state.getService();
		}
	}
	
	/**
	 * Binding, Bound and Recovering unbind the service connection and return to Ready.
	 * WaitServices returns to Ready without unbinding, and Ready ignores the request.
	 */
	void unbind() {
		log.debug("unbind");
		packageListener.unregister();
		
		dispatchEvent(Event.unbind_req);
	}

	// ===============================================================
	
	private void dispatchEvent(@NonNull Event event, Object... args) {
		// Holding the lock serialises events from the connection callbacks, the poll task, the
		// background channel check and callers. Handlers can still call setState, because Java
		// monitors are reentrant and it takes the same lock.
		synchronized (stateHolder) {
			stateHolder.state.handleEvent(event, args);
		}
	}
	
	/**
	 * Always returns true, and handlers return that as their own result. The poll task runs only
	 * while the new state is transitional (Binding or Recovering). Entering BoundState also starts
	 * a background task that checks for a usable channel count.
	 */
	@SuppressLint("StaticFieldLeak")
	private boolean setState(@NonNull State newState) {
		synchronized (stateHolder) {
			log.debug("setState", stateHolder.state, "to", newState);
			stateHolder.state = newState;
			
			log.setPrefix(newState.toString());
			
			if (stateHolder.state.isTransitional()) {
				pollTask.start();
			} else {
				pollTask.stop();
			}
			
			if (newState instanceof BoundState) {
				log.debug(">> AsyncTask executeOnExecutor in setState");
				new AsyncTask<Void, Void, Integer>() {

					@Override
					protected @NonNull Integer doInBackground(Void... params) {

						// Wait for a maximum of 2.5s maybe a channel will 
						// appear.
						for (int i = 0; i < 5; i++) {
							log.debug("<< AsyncTask doInBackground in setState", i);
							try {
								Thread.sleep(500);
							} catch (InterruptedException ignored) { }

							// Stops waiting as soon as any adapter is reported. getAdaptersInfo
							// may itself dispatch unbound if the query throws.
							if (getAdaptersInfo().isEmpty() == false) {
								break;
							}
						}

						// After the wait, the count comes from the provider's a(). A missing
						// provider or a RemoteException gives -1.
						com.dsi.ant.channel.b channelProvider = getAntChannelProvider();
						if (channelProvider == null) {
							log.error("setState no provider");
							return -1;
						}
						
						try {
							return channelProvider.a();
						} catch (RemoteException e) {
							log.error("setState RemoteException", e);
							e.printStackTrace();
							return -1;
						}
					}

					@Override
					protected void onPostExecute(@NonNull Integer result) {
						handlePostResult(result);
					}
					
					protected void handlePostResult(@NonNull Integer channelCount) {
						// Runs on the main thread after the check. For example, a count of 2 is
						// stored through ANTChannelCount, while 0 or -1 dispatches unbound, which
						// moves a Bound state to Recovering.
						boolean present = channelCount > 0;
						log.infoOrError(present, "<< AsyncTask onPostExecute in setState channelCount", channelCount); 
						
						if (present) {
							ANTChannelCount.set(context, channelCount);
							
						} else {
							dispatchEvent(Event.unbound);
						}
					}
					
				}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
			}
			
			return true; // Assume state successfully entered
		}
	}
	
	/**
	 * Exceptions are only logged. Android throws IllegalArgumentException when the connection is
	 * not registered, and RecoveringState calls this on every poll whether or not a bind is
	 * active.
	 */
	private void unbindService(@NonNull String reason) {
		log.debug("unbindService", reason);
		try {
			context.unbindService(serviceConnection);
		} catch (Exception e) {
			log.warn("unbindService Exception", e);
		}
	}
	
	/**
	 * Each subclass handles every Event. handleEvent returns whether the event was accepted:
	 * ignoreEvent returns true and unexpectedEvent returns false.
	 */
	private abstract class State {
		abstract boolean handleEvent(@NonNull Event event, @NonNull Object... args);

		@Nullable AntService getService() { return null; }
		boolean isTransitional() { return false; }
		public abstract @NonNull String toString();
		
		/**
		 * For SUPPORTED, a successful bind call moves to Binding to await onServiceConnected, and
		 * a failed one moves to Recovering. For missing or unsupported services it moves to
		 * WaitServices until a package install. Any other status leaves the state unchanged and
		 * returns false.
		 */
		protected boolean tryBind() {
			ANTChecker.ANTStatus antStatus = ANTChecker.getAntStatus(context);
			log.debug("checkBind", antStatus);
			
			switch (antStatus) {
			case SUPPORTED:
				if (AntService.a(context, serviceConnection)) { 
					log.debug("checkBind bindService OK"); 
					setState(new BindingState());
					return true;
				} else {
					log.error("checkBind bindService FAIL");
					setState(new RecoveringState());
					return false;
				}
				
			case MISSING_SERVICES:
			case NOT_SUPPORTED:
				log.debug("checkBind waiting for services");
				setState(new WaitServicesState()); 
				return false;
				
			default:
				Logger2.unexpected(antStatus);
				return false;
			}
		}
		
		boolean ignoreEvent(Event event) {
			log.debug("handleEvent ignore", event);
			return true;
		}
		
		boolean unexpectedEvent(Event event) {
			log.error("handleEvent unexpected", event);
			return false;
		}
	}
	
	private class StateHolder {
		@NonNull State state = new ReadyState();
	}
	
	/**
	 * Idle state. Only bind_req acts; a stray bound event is answered by unbinding, so the
	 * connection is not kept while idle.
	 */
	private class ReadyState extends State {
		
		@Override boolean handleEvent(@NonNull Event event, @NonNull Object... args) {
			switch (event) {
			case unbind_req:
			case ant_install:
				return ignoreEvent(event);
				
			case bind_req:
				log.debug("handleEvent", event); 
				return tryBind();
				
			case unbound:
			case poll:
				return unexpectedEvent(event);
						
			case bound: 
				log.warn("handleEvent", event, "unbindService");
				unbindService("unexpected "+ event + " in READY");
				return true;
				
			default:
				Logger2.unexpected(event.name());
				return false;
			}
		}
		
		@Override public @NonNull String toString() { return "Ready"; }
	}
	
	/**
	 * Not transitional, so no poll runs here. Only an ANT package install retries the bind, and
	 * unbind_req returns to Ready.
	 */
	private class WaitServicesState extends State {
		
		@Override boolean handleEvent(@NonNull Event event, @NonNull Object... args) {
			switch (event) {
			// Only applicable events	
			case unbind_req:
				return setState(new ReadyState());
				
			case ant_install:
				return tryBind();
				
			// Unexpected events
			case bind_req:
			case bound: 
			case unbound:
			case poll:
				return unexpectedEvent(event);
				
			default:
				Logger2.unexpected(event);
				return false;
			}
		}
		
		@Override public @NonNull String toString() { return "WaitServices"; }
	}
	
	/**
	 * Waits for onServiceConnected. A disconnect or a poll timeout moves to Recovering.
	 */
	private class BindingState extends State {
		
		@Override boolean handleEvent(@NonNull Event event, @NonNull Object... args) {
			switch (event) {
			// Only applicable events	
			case bound: {
				log.debug("handleEvent", event);
				AntService service = (AntService) args[0];
				assert service != null;
				return setState(new BoundState(service));
			}
				
			case unbound:
				log.error("handleEvent", event, "recovering");
				return setState(new RecoveringState());
			
			case poll: {
				Long pollCount = (Long) args[0];
				assert pollCount != null;
				
				// With the 1000 ms tick, binding gives up at tick 31, roughly half a minute in.
				// Ticks 5, 10, 15 and so on log a warning.
				if (pollCount > 30) {
					log.error("handleEvent", event, "timeout");
					setState(new RecoveringState());
				} else if (pollCount % 5 == 0) {
					log.warn("handleEvent still binding"); // no need to log on every poll
				}
				return true;
			}
				
			case unbind_req:
				log.debug("handleEvent", event, "unbindService");
				unbindService(event + " in BINDING");
				return setState(new ReadyState());
				
			// Ignore these events
			case ant_install:
			case bind_req:
				return ignoreEvent(event);
			
			default:
				Logger2.unexpected(event.name());
				return false;
			}
		}
		
		@Override boolean isTransitional() { 
			return true; 
		}
		
		@Override public @NonNull String toString() { return "Binding"; }
	}
	
	/**
	 * Every poll unbinds the connection, and later polls also try to bind again. A late bound
	 * event is still accepted and moves straight to Bound.
	 */
	private class RecoveringState extends State {
		
		@Override boolean handleEvent(@NonNull Event event, @NonNull Object... args) {
			switch (event) {
			// Only applicable events	
			case bound: {
				log.warn("handleEvent", event, "unexpected");
				AntService service = (AntService) args[0];
				assert service != null;
				return setState(new BoundState(service));
			}
			
			case poll: {
				unbindService("recovery poll");
				
				Long pollCount = (Long) args[0];
				assert pollCount != null;
				// Ticks 1 to 4 only unbind. From tick 5 onward, each tick also calls tryBind,
				// which can move to Binding or WaitServices, or into a new Recovering.
				if (pollCount >= 5) {
					/* n.b we are awkwardly still in RECOVERING so
					 * we don't use state transition to do unbindService.
					 */
					tryBind();

				}
				return true;
			}
			
			case unbind_req:
				log.debug("handleEvent", event, "unbindService");
				unbindService(event + " in RECOVERING");
				return setState(new ReadyState());
			
			// Ignore these events
			case bind_req:
			case unbound:
			case ant_install:
				return ignoreEvent(event);
			
			default:
				Logger2.unexpected(event.name());
				return false;
			}
		}
		
		@Override boolean isTransitional() { 
			return true; 
		}
		
		@Override public @NonNull String toString() { return "Recovering"; }
	}
	
	/**
	 * The only state holding a service. An unbound event, whether from a disconnect, a reported
	 * error or a channel count of zero, moves to Recovering.
	 */
	private class BoundState extends State {
		@NonNull private final AntService service;
		
		BoundState(@NonNull AntService service) {
			this.service = service;
		}
		
		@Override @NonNull AntService getService() {
			return service;
		}
		
		@Override boolean handleEvent(@NonNull Event event, @NonNull Object... args) {
			switch (event) {
			// Only applicable events	
			case unbind_req:
				log.debug("handleEvent", event, "unbindService");
				unbindService(event + " in BOUND");
				return setState(new ReadyState());
				
			case unbound:
				log.debug("handleEvent", event);
				return setState(new RecoveringState());
				
			// Ignore these events
			case bind_req:
			case ant_install:
				return ignoreEvent(event);
				
			// Unexpected events
			case bound:
			case poll:
				return unexpectedEvent(event);
			
			default:
				Logger2.unexpected(event.name());
				return false;
			}
		}
		
		@Override public @NonNull String toString() { return "Bound"; }
	}

	/**
	 * @return the rssi value with the ANT rssi bias applied (if any)
	 */
	public synchronized static int applyRssiBias(int rssi) {
		// Before any channel has been acquired the bias is null and the value passes through
		// unchanged. With a bias of -55, an input of 10 gives -45.
		return rssi + (rssiBias != null ? rssiBias : 0);
	}
	
	/**
	 * Sets the bias once: 0 when the version is null or is not one of the two listed strings. For
	 * those two strings, the bias is -55 when AntService.a(context) is at most 40700 and 0
	 * otherwise; for example, 40700 gives -55 and 40701 gives 0. The class-level lock is shared
	 * with applyRssiBias.
	 */
	private synchronized static void checkSetRssiBias(@NonNull Context context, @Nullable String antVersion) {

		if (rssiBias != null) {
			return; // Already set
		} else if (antVersion == null) {
			log.error("checkSetRssiBias antChannel.getVersionString returned null");
			rssiBias = 0;
			return;
		} else if (!antVersion.equals("AVN1.01B04") &&
				!antVersion.equals("AVN1.01B05")) {
			log.debug("checkSetRssiBias rssi bias not needed");
			rssiBias = 0;
			return; // Rssi translation not needed
		}
		
		if (AntService.a(context) <= 40700) {
			log.warn("checkSetRssiBias rssi bias needed");
			rssiBias = -55;
		} else {
			log.debug("checkSetRssiBias rssi bias not needed");
			rssiBias = 0;
		}
	}
	
	@Override
	public String toString() {
		return "ANTServiceBinder []";
	}

	/**
	 * @return the 16 byte key for the SHIMANO network
	 */
	private static NetworkKey getNetworkKey() {
		byte[] keyBytes = {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
		// Builds a new NetworkKey on each call. acquireChannel uses it only for the network type
		// that is not ANT_PLUS.
		NetworkKey networkKey = new NetworkKey(keyBytes);
		return networkKey;
	}

}
