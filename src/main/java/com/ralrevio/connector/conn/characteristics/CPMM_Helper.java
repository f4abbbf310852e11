/*
 * Turns each incoming cycling power measurement packet into per-capability data objects and
 * notifies registered listeners for power, torque, pedal balance and contribution, smoothness,
 * torque effectiveness, dead spot angles, extreme magnitudes and energy. processPacket runs
 * everything under one lock on the shared CapabilityProcessors holder. It first derives an elapsed
 * time from the best time source in the packet, then computes torque-based power (which fills in
 * power when the packet has none), then feeds power and its average into the other processors.
 * Each processor keeps its own latest data, which the getters return. Listener callbacks are
 * posted to the inherited handler rather than called on the packet thread.
 */
package com.ralrevio.connector.conn.characteristics;

import com.ralrevio.common.datatypes.Angle;
import com.ralrevio.common.datatypes.Cadence;
import com.ralrevio.common.datatypes.Energy;
import com.ralrevio.common.datatypes.Force;
import com.ralrevio.common.datatypes.Power;
import com.ralrevio.common.datatypes.TimeUtil;
import com.ralrevio.common.datatypes.Torque;
import com.ralrevio.common.log.Logger;
import com.ralrevio.connector.capabilities.BikeDeadSpotAngles;
import com.ralrevio.connector.capabilities.BikeEnergy;
import com.ralrevio.connector.capabilities.BikeExtremeMagnitudes;
import com.ralrevio.connector.capabilities.BikePedalPowerBalance;
import com.ralrevio.connector.capabilities.BikePedalPowerContribution;
import com.ralrevio.connector.capabilities.BikePedalSmoothness;
import com.ralrevio.connector.capabilities.BikePower;
import com.ralrevio.connector.capabilities.BikeTorque;
import com.ralrevio.connector.capabilities.BikeTorqueEffectiveness;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.CapabilityData;
import com.ralrevio.connector.capabilities.CrankRevs;
import com.ralrevio.connector.capabilities.WheelRevs;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.cpm_csc.measurement.CpmCscPacket;
import com.ralrevio.connector.util.RevolutionCounter;
import com.ralrevio.connector.util.RolloverCounter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Processes cycling power measurement packets and exposes the bike capabilities derived from them.
 */
public class CPMM_Helper extends CharacteristicBase implements BikePower, BikePedalSmoothness, BikePedalPowerBalance, BikePedalPowerContribution,
		BikeExtremeMagnitudes, BikeEnergy, BikeTorqueEffectiveness, BikeDeadSpotAngles, BikeTorque {

	/**
	 * Shared logger for the outer class and most processors; the torque and time processors use
	 * their own named loggers.
	 */
	@NonNull
	private final static Logger LOG = new Logger("CPMM_Helper");

	/**
	 * Holds every processor and doubles as the lock object, so getters, listener changes and
	 * packet processing never interleave with each other.
	 */
	@NonNull
	private final CapabilityProcessors processors;
	
	/**
	 * Processors are built here, so all counters and cached data start empty for each new helper.
	 */
	public CPMM_Helper(@NonNull Characteristic.CapabilityHost capabilityHost) {
		super(capabilityHost);
		this.processors  = new CapabilityProcessors();
	}
	
	/**
	 * Listener sets are CopyOnWriteArraySet, so adding a listener twice leaves one entry, and an
	 * add during a posted notification does not disturb the iteration already in progress.
	 */
	@Override // BikePower
	public void addListener(@NonNull BikePower.Listener listener) {
		synchronized (processors) {
			processors.powerProcessor.listeners.add(listener);
		}
	}
	
	/**
	 * Returns the last data built by processPacket, or null until the first measurement packet has
	 * been processed.
	 */
	@Override // BikePower
	public BikePower.Data getPower() {
		synchronized (processors) {
			return processors.powerProcessor.data;
		}
	}
	
	/**
	 * Removing a listener that was never added leaves the set unchanged.
	 */
	@Override // BikePower
	public void removeListener(@NonNull BikePower.Listener listener) {
		synchronized (processors) {
			processors.powerProcessor.listeners.remove(listener);
		}
	}
	
	@Override // BikeTorque
	public void addListener(@NonNull TorqueListener listener) {
		synchronized (processors) {
			processors.torqueProcessor.listeners.add(listener);
		}
	}
	
	/**
	 * Null until a packet with torque data and usable crank or wheel data has been processed.
	 */
	@Override // BikeTorque
	public TorqueData getTorqueData() {
		synchronized (processors) {
			return processors.torqueProcessor.data;
		}
	}
	
	@Override // BikeTorque
	public void removeListener(@NonNull TorqueListener listener) {
		synchronized (processors) {
			processors.torqueProcessor.listeners.remove(listener);
		}
	}
	
	@Override
	public void addListener(@NonNull BikeDeadSpotAngles.Listener listener) {
		synchronized (processors) {
			processors.deadSpotProcessor.listeners.add(listener);
		}
	}

	/**
	 * Null until a packet carrying a top or bottom dead spot value arrives; afterwards the last
	 * value is kept even if later packets omit it.
	 */
	@Override
	public BikeDeadSpotAngles.Data getDeadSpotAngles() {
		synchronized (processors) {
			return processors.deadSpotProcessor.data;
		}
	}

	@Override
	public void removeListener(@NonNull BikeDeadSpotAngles.Listener listener) {
		synchronized (processors) {
			processors.deadSpotProcessor.listeners.remove(listener);
		}
	}

	@Override
	public void addListener(@NonNull BikeExtremeMagnitudes.Listener listener) {
		synchronized (processors) {
			processors.extremeProcessor.listeners.add(listener);
		}
	}

	/**
	 * Null until a packet carries angle, force or torque magnitudes.
	 */
	@Override
	public BikeExtremeMagnitudes.Data getExtremeMagnitudes() {
		synchronized (processors) {
			return processors.extremeProcessor.data;
		}
	}

	
	@Override
	public void removeListener(@NonNull BikeExtremeMagnitudes.Listener listener) {
		synchronized (processors) {
			processors.extremeProcessor.listeners.remove(listener);
		}
	}

	@Override
	public void addListener(@NonNull BikeEnergy.Listener listener) {
		synchronized (processors) {
			processors.energyProcessor.listeners.add(listener);
		}
	}

	/**
	 * Null until a packet carries the energy counter; the returned totals come from the rollover
	 * counter, not from the raw packet field.
	 */
	@Override
	public BikeEnergy.Data getEnergy() {
		synchronized (processors) {
			return processors.energyProcessor.data;
		}
	}

	
	@Override
	public void removeListener(@NonNull BikeEnergy.Listener listener) {
		synchronized (processors) {
			processors.energyProcessor.listeners.remove(listener);
		}
	}

	@Override
	public void addListener(@NonNull BikePedalPowerBalance.Listener listener) {
		synchronized (processors) {
			processors.pedalPowerProcessor.balanceListeners.add(listener);
		}
	}

	/**
	 * Balance data exists only for packets that report pedal power balance.
	 */
	@Override
	public BikePedalPowerBalance.Data getPedalPowerBalance() {
		synchronized (processors) {
			return processors.pedalPowerProcessor.balanceData;
		}
	}

	@Override
	public void removeListener(@NonNull BikePedalPowerBalance.Listener listener) {
		synchronized (processors) {
			processors.pedalPowerProcessor.balanceListeners.remove(listener);
		}
	}

	@Override
	public void addListener(@NonNull BikePedalPowerContribution.Listener listener) {
		synchronized (processors) {
			processors.pedalPowerProcessor.contributionListeners.add(listener);
		}
	}

	/**
	 * Contribution data is only built after balance data for the same packet, so it is null
	 * whenever balance was never reported.
	 */
	@Override
	public BikePedalPowerContribution.Data getPedalPowerContribution() {
		synchronized (processors) {
			return processors.pedalPowerProcessor.contributionData;
		}
	}

	@Override
	public void removeListener(@NonNull BikePedalPowerContribution.Listener listener) {
		synchronized (processors) {
			processors.pedalPowerProcessor.contributionListeners.remove(listener);
		}
	}

	@Override
	public void addListener(@NonNull BikePedalSmoothness.Listener listener) {
		synchronized (processors) {
			processors.smoothnessProcessor.listeners.add(listener);
		}
	}

	/**
	 * Holds either the combined value or the left and right values, depending on the last packet,
	 * with -1 filling the unused fields.
	 */
	@Override
	@Nullable
	public BikePedalSmoothness.Data getPedalSmoothness() {
		synchronized (processors) {
			return processors.smoothnessProcessor.data;
		}
	}
	
	@Override
	public void removeListener(@NonNull BikePedalSmoothness.Listener listener) {
		synchronized (processors) {
			processors.smoothnessProcessor.listeners.remove(listener);
		}
	}

	@Override
	public void addListener(@NonNull BikeTorqueEffectiveness.Listener listener) {
		synchronized (processors) {
			processors.effectivenessProcessor.listeners.add(listener);
		}
	}

	/**
	 * Null until a packet reports torque effectiveness.
	 */
	@Override
	@Nullable
	public BikeTorqueEffectiveness.Data getTorqueEffectiveness() {
		synchronized (processors) {
			return processors.effectivenessProcessor.data;
		}
	}

	@Override
	public void removeListener(@NonNull BikeTorqueEffectiveness.Listener listener) {
		synchronized (processors) {
			processors.effectivenessProcessor.listeners.remove(listener);
		}
	}

	/**
	 * Only logs; no processor state is reset when an auto zero is detected.
	 */
	@Override
	protected void onAutoZeroDetected() {
		LOG.debug("onAutoZeroDetected");
	}
	
	/**
	 * Drops every registered listener but leaves cached data and counters intact, so getters still
	 * return the last values after a disconnect.
	 */
	@Override
	protected void onDisconnected() {
		super.onDisconnected();
		synchronized (processors) {
			processors.extremeProcessor.listeners.clear();
			processors.energyProcessor.listeners.clear();
			processors.deadSpotProcessor.listeners.clear();
			processors.powerProcessor.listeners.clear();
			processors.torqueProcessor.listeners.clear();
			processors.pedalPowerProcessor.balanceListeners.clear();
			processors.pedalPowerProcessor.contributionListeners.clear();
			processors.smoothnessProcessor.listeners.clear();
			processors.effectivenessProcessor.listeners.clear();
		}
	}

	/**
	 * The base class sees the packet first; only CpmCscPacket instances feed the processors below.
	 */
	@Override
	public void processPacket(@NonNull Packet packet) {
		super.processPacket(packet);
		if (packet instanceof CpmCscPacket) {
			CpmCscPacket cpmPacket = (CpmCscPacket)packet;
			synchronized (processors) {
				// Computed once per packet so every processor below gets the same elapsed time
				// value.
				long dt = processors.timeProcessor.computeTime(cpmPacket);
				
				// Torque must run before power: when the packet carries no power field, the power
				// derived from torque is written into the packet so the power and pedal processors
				// can read it.
				double power = processors.torqueProcessor.processPacket(cpmPacket, dt);
				// A packet without torque also gets a power of 0 here, because the torque
				// processor returns 0 in that case.
				if (!cpmPacket.hasPower()) {
					cpmPacket.setPower(power);
				}
				
				// The running average returned here is handed to the pedal power processor, so
				// this call has to precede it.
				double powerAvg = processors.powerProcessor.processPacket(cpmPacket, dt);
				processors.pedalPowerProcessor.processPacket(cpmPacket, powerAvg, dt);
				processors.smoothnessProcessor.processPacket(cpmPacket);
				processors.effectivenessProcessor.processPacket(cpmPacket);
				processors.deadSpotProcessor.processPacket(cpmPacket);
				processors.energyProcessor.processPacket(cpmPacket, dt);
				processors.extremeProcessor.processPacket(cpmPacket);
			}
		}
	}

	
	/**
	 * Which packet field supplied the elapsed time; used only to log when the source changes
	 * between packets.
	 */
	private static enum TimeSource {
		WHEEL,
		CRANK,
		SYSTEM
	}
	
	/**
	 * Computes time passed (in millis) using best source for time observed in the packet.
	 */
	private class TimeProcessor {

		/**
		 * Both the time processor and its counters persist across packets, so the first packet of
		 * each kind fixes its baseline.
		 */
		private final Logger logger = new Logger("CPMM_Helper.TimeProcessor");

		/**
		 * Null until the first packet is processed; the first choice is logged verbosely, later
		 * switches as warnings.
		 */
		private TimeSource source = null;

		private @Nullable RevolutionCounter wheelRevsCounter;
		private @Nullable RevolutionCounter crankRevsCounter;
		
		/**
		 * -1 marks that no system timestamp has been recorded yet; after the first SYSTEM-source
		 * packet it holds that packet's timestamp.
		 */
		private long lastSystemTime = -1;
		
		/**
		 * Picks the wheel counter if the packet has wheel data, else the crank counter, else
		 * packet timestamps, and returns the elapsed time accumulated by that source since it was
		 * first seen.
		 */
		public synchronized long computeTime(@NonNull CpmCscPacket packet) {
			long dt;
			TimeSource curSource;
			
			long timestamp = packet.getTimestamp(); 
			
			// Wheel data wins over crank data even when a packet carries both.
			if (packet.hasWheel()) {
				// Created lazily from the first wheel packet's base revolutions and wheel time, so
				// later updates measure from that point.
				if (wheelRevsCounter == null) {
					wheelRevsCounter = new RevolutionCounter(packet.getWheelRevsBase(), packet.getWheelTime(), "CPM-wheelRevs-pwr");
				}
				wheelRevsCounter.update(packet.getWheelRevs(), timestamp);
				// Accumulated time since the counter was created, not the gap since the previous
				// packet.
				dt = wheelRevsCounter.getAccumulatedTime();
				curSource = TimeSource.WHEEL;
				
			} else if (packet.hasCrank()) {
				if (crankRevsCounter == null) {
					crankRevsCounter = new RevolutionCounter(packet.getCrankRevsBase(), packet.getCrankTime(), "CPM-crankRevs-pwr");
				}
				crankRevsCounter.update(packet.getCrankRevs(), timestamp);
				dt = crankRevsCounter.getAccumulatedTime();
				curSource = TimeSource.CRANK;
				
			} else {
				// The first packet without wheel or crank data becomes the baseline, so it yields
				// 0.
				if (lastSystemTime == -1) {
					lastSystemTime = timestamp;
				}
				// Elapsed since that baseline; for timestamps 1000 then 3500, the second packet
				// gives 2500.
				dt = timestamp - lastSystemTime;
				curSource = TimeSource.SYSTEM;
				
			} 

			// A switch, such as a packet that drops its wheel field, changes which counter dt
			// comes from, so the value can jump; the warning makes that visible.
			if (source != null && source != curSource) {
				logger.warn("process time source changed from", source, "to", curSource);
			} else if (source == null) {
				logger.verbose("process using time source", curSource);
			}
			
			source = curSource;
			
			return dt;
		}
	}
	
	/**
	 * Builds BikePower data for every measurement packet and keeps a running average of the power
	 * readings.
	 */
	private class BikePowerProcessor {
		@NonNull
		final Set<BikePower.Listener> listeners = new CopyOnWriteArraySet<BikePower.Listener>();
		BikePower.Data data;
		Integrator integrator;
		
		/**
		 * Logs every update, but posts to the handler only when someone is listening.
		 */
		void notifyListeners(@NonNull final BikePower.Data data) {
			LOG.verbose("notifyBikePowerData", data);
			
			if (listeners.isEmpty())
				return;
			
			// The runnable reads the live listener set when it runs, so a listener removed before
			// then is skipped and one added before then is called.
			handler.post(new Runnable() {
				@Override
				public void run() {
					for (BikePower.Listener listener : listeners) {
						listener.onPowerUpdate(data);
					}
				}
			});
		}
		
		/**
		 * Returns the integrator's average so the caller can pass it on to the pedal power
		 * processor.
		 */
		synchronized double processPacket(@NonNull CpmCscPacket packet, long dt) {
			double power = packet.getPower();
			
			// The first packet seeds the integrator with its power and dt; later packets update
			// it.
			if (integrator == null) {
				integrator = new Integrator(Integrator.RateType.PER_SECOND, power, dt);
			} else {
				integrator.update(power, dt);
			}
			
			double avg = integrator.getAverage();

			// A new immutable data object per packet, so listeners posted earlier keep the values
			// they were given.
			data = new BikePowerData(packet.getTimestamp(), power, avg, dt);
			notifyListeners(data);
			notifyCapabilityUpdated(Capability.CapabilityType.BikePower);
			return avg;
		}
	}
	
	/**
	 * Serves two capabilities from one packet field: balance data and, when the packet also flags
	 * contribution, contribution data using the same left percentage.
	 */
	private class BikePedalPowerProcessor {
		@NonNull
		final Set<BikePedalPowerBalance.Listener> balanceListeners = new CopyOnWriteArraySet<BikePedalPowerBalance.Listener>();

		@NonNull
		final Set<BikePedalPowerContribution.Listener> contributionListeners = new CopyOnWriteArraySet<BikePedalPowerContribution.Listener>();

		BikePedalPowerBalance.Data balanceData;
		BikePedalPowerContribution.Data contributionData;

		void notifyBalanceListeners(@NonNull final BikePedalPowerBalance.Data data) {
			LOG.verbose("notifyBikePedalPowerBalanceData", data);
			
			if (balanceListeners.isEmpty())
				return;
			
			handler.post(new Runnable() {
				@Override
				public void run() {
					for (BikePedalPowerBalance.Listener listener : balanceListeners) {
						listener.onPedalPowerBalanceUpdate(data);
					}
				}
			});
		}

		void notifyContributionListeners(@NonNull final BikePedalPowerContribution.Data data) {
			LOG.verbose("notifyBikePedalPowerContributionData", data);
			
			if (contributionListeners.isEmpty())
				return;
			
			handler.post(new Runnable() {
				@Override
				public void run() {
					for (BikePedalPowerContribution.Listener listener : contributionListeners) {
						listener.onPedalPowerContributionUpdate(data);
					}
				}
			});
		}
		
		/**
		 * Builds balance and contribution from the packet's power, the caller's average and dt.
		 */
		synchronized void processPacket(@NonNull CpmCscPacket packet, double powerAvg, long dt) {
			// Without balance data neither capability is updated, even if contribution is flagged.
			if (!packet.hasPedalPowerBalance()) {
				return;
			}
	
			float leftPercent = packet.getLeftPowerPercent();
	
			double power = packet.getPower();
			long timestamp = packet.getTimestamp();
	
			// notify power balance listeners
			
			balanceData = new BikePedalPowerBalanceData(timestamp, power, powerAvg, dt, leftPercent);
	
			// Listeners are notified before the capability update, so by then getPedalPowerBalance
			// already returns this packet's data.
			notifyBalanceListeners(balanceData);
			notifyCapabilityUpdated(Capability.CapabilityType.BikePedalPowerBalance);
			
			// Balance has already been published at this point, so a packet lacking contribution
			// still updates balance.
			if (!packet.hasPedalPowerContribution()) {
				return;
			}
	
			// notify power contribution listeners
			
			contributionData = new BikePedalPowerContributionData(timestamp, power, powerAvg, dt, leftPercent);
	
			notifyContributionListeners(contributionData);
			notifyCapabilityUpdated(Capability.CapabilityType.BikePedalPowerContribution);
		}
	}
	
	/**
	 * Publishes pedal smoothness as either one combined value or separate left and right values,
	 * depending on the packet.
	 */
	private class BikePedalSmoothnessProcessor {
		@NonNull
		final Set<BikePedalSmoothness.Listener> listeners = new CopyOnWriteArraySet<BikePedalSmoothness.Listener>();

		BikePedalSmoothness.Data data;
		
		void notifyListeners(@NonNull final BikePedalSmoothness.Data data) {
			LOG.verbose("notifyBikePedalSmoothnessData", data);
			
			if (listeners.isEmpty())
				return;
			
			handler.post(new Runnable() {
				@Override
				public void run() {
					for (BikePedalSmoothness.Listener listener : listeners) {
						listener.onPedalSmoothnessUpdate(data);
					}
				}
			});
		}

		/**
		 * Packets without smoothness leave the previous data in place.
		 */
		synchronized void processPacket(@NonNull CpmCscPacket packet) {
			if (!packet.hasPedalSmoothness()) {
				return;
			}
			
			long timestamp = packet.getTimestamp();
	
			// Unused fields are filled with -1, e.g. a combined 80% reading gives combined 80,
			// left -1, right -1.
			if (packet.isCombined()) {
				data = new BikePedalSmoothnessData(timestamp, true, packet.getCombinedSmoothness(), -1, -1);
			} else {
				data = new BikePedalSmoothnessData(timestamp, false, -1, packet.getLeftSmoothness(), packet.getRightSmoothness());
			}
			
			// Unlike the power processors, the capability update is sent before listeners are
			// notified.
			notifyCapabilityUpdated(Capability.CapabilityType.BikePedalSmoothness);
			notifyListeners(data);
		}
	}
	
	/**
	 * Publishes left and right torque effectiveness whenever a packet reports them.
	 */
	private class BikeTorqueEffectivenessProcessor {
		@NonNull
		final Set<BikeTorqueEffectiveness.Listener> listeners = new CopyOnWriteArraySet<BikeTorqueEffectiveness.Listener>();

		BikeTorqueEffectiveness.Data data;

		void notifyListeners(@NonNull final BikeTorqueEffectiveness.Data data) {
			LOG.verbose("notifyBikeTorqueEffectivenessData", data);
			
			if (listeners.isEmpty())
				return;
			
			handler.post(new Runnable() {
				@Override
				public void run() {
					for (BikeTorqueEffectiveness.Listener listener : listeners) {
						listener.onTorqueEffectivenessUpdate(data);
					}
				}
			});
		}
		
		/**
		 * Packets without effectiveness keep the previous data.
		 */
		synchronized void processPacket(@NonNull CpmCscPacket packet) {
			if (!packet.hasTorqueEffectiveness())
				return;
			
			data = new BikeTorqueEffectivenessData(packet.getTimestamp(),
					packet.getLeftTorqueEffectiveness(), 
					packet.getRightTorqueEffectiveness());
			
			notifyCapabilityUpdated(Capability.CapabilityType.BikeTorqueEffectiveness);
			notifyListeners(data);
		}
	}
	
	/**
	 * Publishes top and bottom dead spot angles, either of which may be missing.
	 */
	private class BikeDeadSpotAnglesProcessor {
		@NonNull
		final Set<BikeDeadSpotAngles.Listener> listeners = new CopyOnWriteArraySet<BikeDeadSpotAngles.Listener>();

		BikeDeadSpotAngles.Data data;
		
		void notifyListeners(@NonNull final BikeDeadSpotAngles.Data data) {
			LOG.verbose("notifyBikeDeadSpotAnglesData", data);
			
			if (listeners.isEmpty())
				return;
			
			handler.post(new Runnable() {
				@Override
				public void run() {
					for (BikeDeadSpotAngles.Listener listener : listeners) {
						listener.onDeadSpotAnglesUpdate(data);
					}
				}
			});
		}

		/**
		 * Reports whenever at least one of the two angles is present.
		 */
		synchronized void processPacket(@NonNull CpmCscPacket packet) {
			boolean hasTop = packet.hasTopDeadSpot();
			boolean hasBottom = packet.hasBottomDeadSpot();
			
			// With neither angle present the previous data is kept and nothing is published.
			if (!hasTop && !hasBottom)
				return;

			// Both raw values are read even if only one is flagged; the flags decide which becomes
			// an Angle.
			int top = packet.getTopDeadSpot();
			int bottom = packet.getBottomDeadSpot();

			// A missing angle becomes null rather than 0 degrees, so readers can tell absent from
			// zero.
			Angle topDeadSpotAngle = hasTop ? Angle.fromDegrees(top) : null; 
			Angle bottomDeadSpotAngle = hasBottom ? Angle.fromDegrees(bottom) : null; 
			
			data = new BikeDeadSpotAnglesData(packet.getTimestamp(), topDeadSpotAngle, bottomDeadSpotAngle);
			
			notifyListeners(data);
			notifyCapabilityUpdated(Capability.CapabilityType.BikeDeadSpotAngles);
		}
	}
	
	/**
	 * Publishes min and max angle, force and torque magnitudes; each pair is present only when the
	 * packet flags it.
	 */
	private class BikeExtremeMagnitudesProcessor {
		@NonNull
		final Set<BikeExtremeMagnitudes.Listener> listeners = new CopyOnWriteArraySet<BikeExtremeMagnitudes.Listener>();

		BikeExtremeMagnitudes.Data data;
		
		void notifyListeners(@NonNull final BikeExtremeMagnitudes.Data data) {
			LOG.verbose("notifyBikeExtremeMagnitudesData", data);
			
			if (listeners.isEmpty())
				return;
			
			handler.post(new Runnable() {
				@Override
				public void run() {
					for (BikeExtremeMagnitudes.Listener listener : listeners) {
						listener.onExtremeMagnitudesUpdate(data);
					}
				}
			});
		}

		/**
		 * Any one of the three magnitude groups is enough to build new data.
		 */
		synchronized void processPacket(@NonNull CpmCscPacket packet) {
			boolean hasAngle = packet.hasAngleMagnitudes();
			boolean hasForce = packet.hasForceMagnitudes();
			boolean hasTorque = packet.hasTorqueMagnitudes();

			// With no group present the previous data stays and nothing is published.
			if (!hasAngle && !hasForce && !hasTorque)
				return;
			
			// All six raw values are read regardless of flags; the flags decide which ones are
			// converted below.
			int extremeAngleMagnitudeMax = packet.getAngleMagnitudeMax();
			int extremeAngleMagnitudeMin = packet.getAngleMagnitudeMin();
			int extremeForceMagnitudeMax = packet.getForceMagnitudeMax();
			int extremeForceMagnitudeMin = packet.getForceMagnitudeMin();
			double extremeTorqueMagnitudeMax = packet.getTorqueMagnitudeMax();
			double extremeTorqueMagnitudeMin = packet.getTorqueMagnitudeMin();
			
			// An unflagged group becomes a pair of nulls, e.g. a packet with only force magnitudes
			// yields null angle and torque pairs.
			Angle angleMagnitudeMax = hasAngle ? Angle.fromDegrees(extremeAngleMagnitudeMax) : null; 
			Angle angleMagnitudeMin = hasAngle ? Angle.fromDegrees(extremeAngleMagnitudeMin) : null; 

			Force forceMagnitudeMax = hasForce ? Force.fromNewtons(extremeForceMagnitudeMax) : null; 
			Force forceMagnitudeMin = hasForce ? Force.fromNewtons(extremeForceMagnitudeMin) : null; 

			Torque torqueMagnitudeMax = hasTorque ? Torque.fromNewtonMeters(extremeTorqueMagnitudeMax) : null; 
			Torque torqueMagnitudeMin = hasTorque ? Torque.fromNewtonMeters(extremeTorqueMagnitudeMin) : null; 
			
			data = new BikeExtremeMagnitudesData(packet.getTimestamp(), angleMagnitudeMax, angleMagnitudeMin,
					forceMagnitudeMax, forceMagnitudeMin,
					torqueMagnitudeMax, torqueMagnitudeMin);
			
			notifyListeners(data);
			notifyCapabilityUpdated(Capability.CapabilityType.BikeExtremeMagnitudes);
		}

	}
	
	/**
	 * Tracks the accumulated energy counter across packets and publishes total energy and the time
	 * it was accumulated over.
	 */
	private class BikeEnergyProcessor {
		@NonNull
		final Set<BikeEnergy.Listener> listeners = new CopyOnWriteArraySet<BikeEnergy.Listener>();

		BikeEnergy.Data data;
		/**
		 * Null until the first packet carrying energy arrives; that packet fixes the counter's
		 * starting point.
		 */
		RolloverCounter energyCounter;
		
		void notifyListeners(@NonNull final BikeEnergy.Data data) {
			LOG.verbose("notifyBikeEnergyData", data);
			
			if (listeners.isEmpty())
				return;
			
			handler.post(new Runnable() {
				@Override
				public void run() {
					for (BikeEnergy.Listener listener : listeners) {
						listener.onEnergyUpdate(data);
					}
				}
			});
		}
		
		/**
		 * dt is the elapsed time from the time processor and is passed into the rollover counter
		 * along with the raw counter.
		 */
		synchronized void processPacket(@NonNull CpmCscPacket packet, long dt) {
			if (!packet.hasEnergy())
				return;
			
			int counter = packet.getEnergyCounter();
			
			// The first reading seeds the counter; later readings update it.
			if (energyCounter == null) {
				energyCounter = new RolloverCounter(counter, dt, 65535L);
			} else  {
				energyCounter.update(counter, dt);
			}
			
			// Totals are read from the counter as accumulated kilojoules and milliseconds.
			Energy accumulatedEnergy = Energy.fromKilojoules(energyCounter.getAccumulatedValue());
			TimeUtil accumulatedTime = TimeUtil.fromMillis(energyCounter.getAccumulatedTime()); 
			
			data = new BikeEnergyData(packet.getTimestamp(), accumulatedEnergy, accumulatedTime);
			
			notifyListeners(data);
			notifyCapabilityUpdated(Capability.CapabilityType.BikeEnergy);
		}
	}
	
	/**
	 * Derives torque and power from the packet's accumulated torque counter combined with crank or
	 * wheel angular velocity obtained from the base class.
	 */
	private class BikeTorqueProcessor {
		final Logger logger = new Logger("CPMM_Helper.TorqueProcessor");

		@NonNull
		final Set<TorqueListener> listeners = new CopyOnWriteArraySet<TorqueListener>();

		TorqueData data;

		/**
		 * Null until the first torque packet; seeded from that packet's counter and dt.
		 */
		RolloverCounter torqueCounter;
		/**
		 * Holds the timestamp of the previous crank or wheel data used, -1 before any; both
		 * sources share this field.
		 */
		long lastCrankRevs = -1;

		void notifyListeners(@NonNull final TorqueData data) {
			logger.verbose("notifyBikeTorqueData", data);
			
			if (listeners.isEmpty())
				return;
			
			handler.post(new Runnable() {
				@Override
				public void run() {
					for (TorqueListener listener : listeners) {
						listener.onTorqueUpdate(data);
					}
				}
			});
		}

		/**
		 * Returns the derived power in watts, or 0 when the packet has no torque, the torque
		 * source has no matching revolution data, or the source is unknown.
		 */
		synchronized double processPacket(@NonNull CpmCscPacket packet, long dt) {
			// The early return leaves the counter and cached data untouched.
			if (!packet.hasTorque()) {
				return 0;
			}
			
			TorqueSource source = packet.getTorqueSource();
			int torqueCount = packet.getTorqueCounter();
			
			// The counter is updated before the source checks, so it still advances on packets
			// that return early below.
			if (torqueCounter == null) {
				torqueCounter = new RolloverCounter(torqueCount, dt, 65535L);
			} else  {
				torqueCounter.update(torqueCount, dt);
			}

			long crankRevsDt;
			double cadenceRadPerSec;

			// The torque source decides whether angular velocity comes from crank or wheel
			// revolution data.
			if (source.isCrank()) {
				CrankRevs.Data crankRevsData = getCrankRevsData();
				if (crankRevsData == null) {
					logger.warn("process torqueSource is crank, but no crank revs data found");
					return 0;
				}
				long timestamp = crankRevsData.getTimestamp();
				// The first packet has no previous timestamp, so its interval is 0 and no torque
				// is computed for it.
				crankRevsDt = (lastCrankRevs >= 0) ? timestamp - lastCrankRevs : 0;
				lastCrankRevs = timestamp;
				cadenceRadPerSec = crankRevsData.getCrankAngularVelocity().asRadiansPerSecond();
			} else if (source.isWheel()) {
				WheelRevs.Data wheelRevsData = getWheelRevsData();
				if (wheelRevsData == null) {
					logger.warn("process torqueSource is wheel, but no wheel revs data found");
					return 0;
				} 
				long timestamp = wheelRevsData.getTimestamp();
				crankRevsDt = (lastCrankRevs >= 0) ? timestamp - lastCrankRevs : 0;
				lastCrankRevs = timestamp;
				cadenceRadPerSec = wheelRevsData.getWheelAngularVelocity().asRadiansPerSecond();
			} else {
				logger.warn("process unexpected torqueSource", source);
				return 0;
			}

			double torqueNm = 0;
			
			// With no interval, torque stays 0 and so does the returned power. Example: counter
			// delta 640 ticks is 20 Nm of accumulated torque; over an interval of 1000 between
			// timestamps that gives 0.02.
			if (crankRevsDt > 0) {
				long torqueTicksDelta = torqueCounter.getDelta();
				double torqueNmDelta = torqueTicksDelta / 32.0; // 32 ticks per newton meter
				// Divides the accumulated torque gained since the previous update by the interval
				// between the revolution data timestamps.
				torqueNm = torqueNmDelta / crankRevsDt; // Newton Meters (torque)
			}

			Long timestamp = packet.getTimestamp();
			// Power comes from torque times angular velocity via Power.wattsFromTorque, so a zero
			// torque or zero velocity gives zero power.
			double powerWatts = Power.wattsFromTorque(torqueNm, cadenceRadPerSec);
			// The whole accumulated counter value, scaled by the same 32 ticks per unit as the
			// delta above.
			double accumTorque = torqueCounter.getAccumulatedValue() / 32.0;
			long accumTime = torqueCounter.getAccumulatedTime();

			data = new BikeTorqueData(timestamp, powerWatts, torqueNm, cadenceRadPerSec, accumTorque, accumTime, source);

			notifyListeners(data);
			notifyCapabilityUpdated(Capability.CapabilityType.BikeTorque);

			return powerWatts;
		}
	}
	
	/**
	 * Owns one processor per capability plus the time processor; its instance is the lock every
	 * public method takes.
	 */
	private class CapabilityProcessors {

		@NonNull
		final BikeTorqueProcessor torqueProcessor;

		@NonNull
		final BikePedalPowerProcessor pedalPowerProcessor;
		
		@NonNull
		final TimeProcessor timeProcessor;
		
		@NonNull
		final BikePowerProcessor powerProcessor;

		@NonNull
		final BikeEnergyProcessor energyProcessor;
		
		@NonNull
		final BikeDeadSpotAnglesProcessor deadSpotProcessor;
		
		@NonNull
		final BikeExtremeMagnitudesProcessor extremeProcessor;
		
		@NonNull
		final BikePedalSmoothnessProcessor smoothnessProcessor;
		
		@NonNull
		final BikeTorqueEffectivenessProcessor effectivenessProcessor;
		
		/**
		 * The processors do not depend on each other at construction, so the order here is free;
		 * the call order in processPacket is what matters.
		 */
		public CapabilityProcessors() {
			torqueProcessor = new BikeTorqueProcessor();
			pedalPowerProcessor = new BikePedalPowerProcessor();
			timeProcessor = new TimeProcessor();
			powerProcessor = new BikePowerProcessor();
			energyProcessor = new BikeEnergyProcessor();
			deadSpotProcessor = new BikeDeadSpotAnglesProcessor();
			extremeProcessor = new BikeExtremeMagnitudesProcessor();
			smoothnessProcessor = new BikePedalSmoothnessProcessor();
			effectivenessProcessor = new BikeTorqueEffectivenessProcessor();
		}
	}
	
	/**
	 * Immutable snapshot of one torque update; each quantity is exposed both as a unit object and
	 * as a raw number.
	 */
	private static class BikeTorqueData extends CapabilityData implements TorqueData {
		private final double power;
		private final double torque;
		private final double angularVelocity;
		private final double accumulatedTorque;
		private final long accumulatedTime;
		@NonNull
		private final TorqueSource source;
		public BikeTorqueData(long timestamp, double power, double torque, double angularVelocity, 
				double accumulatedTorque, long accumulatedTime, @NonNull TorqueSource source) {
			super(timestamp);
			this.power = power;
			this.torque = torque;
			this.angularVelocity = angularVelocity;
			this.accumulatedTorque = accumulatedTorque;
			this.accumulatedTime = accumulatedTime;
			this.source = source;
		}
		@Override
		public @NonNull Torque getAccumulatedTorque() {
			return Torque.fromNewtonMeters(accumulatedTorque);
		}
		@Override
		public double getAccumulatedTorqueNm() {
			return accumulatedTorque;
		}
		@Override
		public @NonNull TimeUtil getAccumulatedTime() {
			return TimeUtil.fromMillis(accumulatedTime);
		}
		@Override
		public long getAccumulatedTimeMs() {
			return accumulatedTime;
		}
		@Override
		public @NonNull Cadence getAngularVelocity() {
			return Cadence.fromRadiansPerSecond(angularVelocity);
		}
		@Override
		public double getAngularVelocityRadPerSec() {
			return angularVelocity;
		}
		@Override
		public @NonNull Power getPower() {
			return Power.fromWatts(power);
		}
		@Override
		public double getPowerWatts() {
			return power;
		}
		@Override
		public @NonNull Torque getTorque() {
			return Torque.fromNewtonMeters(torque);
		}
		@Override
		public double getTorqueNm() {
			return torque;
		}
		@Override
		public @NonNull TorqueSource getSource() {
			return source;
		}
		@Override
		public String toString() {
			return "BikeTorqueData [" + power + "W " + torque + "Nm " + angularVelocity + "rad/sec " 
					+ accumulatedTorque + "Nm (accum) " + accumulatedTime + "ms (accum) " + source + "]";
		}
	}
	
	/**
	 * Extends the power data with the left pedal's share in percent; the right share is implied as
	 * 100 minus it.
	 */
	private static class BikePedalPowerBalanceData extends BikePowerData implements BikePedalPowerBalance.Data {
		private final float leftPercent;

		/**
		 * The processor passes dt as accumulatedValueMillis and the running average as powerAvg3s.
		 */
		public BikePedalPowerBalanceData(long timestamp, double rawValue, double powerAvg3s, long accumulatedValueMillis,
				float leftPercent) {
			super(timestamp, rawValue, powerAvg3s, accumulatedValueMillis);
			this.leftPercent = leftPercent;
		}

		@Override
		public float getLeftPercent() {
			return leftPercent;
		}

		@Override
		public String toString() {
			return "BikePedalPowerBalanceData [" + leftPercent + "% " + getPower() + "W " + getTimestamp()
					+ "]";
		}

	}

	/**
	 * Adds left and right power and percentages, all derived from the total power and the left
	 * percentage.
	 */
	private static class BikePedalPowerContributionData extends BikePedalPowerBalanceData implements BikePedalPowerContribution.Data {
		public BikePedalPowerContributionData(long timestamp, double rawValue, double powerAvg3s, long accumulatedValueMillis,
				float leftPercent) {
			super(timestamp, rawValue, powerAvg3s, accumulatedValueMillis, leftPercent);
		}

		@NonNull
		@Override
		public Power getLeftPower() {
			// Example: 250 W total with 52% left gives 250 * 52 / 100 = 130 W.
			return Power.fromWatts(getPower() * getLeftPercent() / 100.0);
		}

		@Override
		public float getLeftPercentage() {
			return this.getLeftPercent();
		}

		@NonNull
		@Override
		public Power getRightPower() {
			// With the same 250 W and 52% left, right is 250 * 48 / 100 = 120 W, so left and right
			// always add up to the total.
			return Power.fromWatts(getPower() * (100.0 - getLeftPercent()) / 100.0);
		}

		@Override
		public float getRightPercentage() {
			// The right percentage is not read from the packet; it is computed from the left one.
			return 100f - getLeftPercent();
		}

		@Override
		public String toString() {
			return "BikePedalPowerContributionData [left=" + getLeftPower() + " " + getLeftPercentage() + "%" 
					+ " right=" + getRightPower() + " " + getRightPercentage() + "%" + " "
					+ getPower() + "W " + getTimestamp() + "]";
		}
	}
	
	/**
	 * Immutable smoothness snapshot; when combined is true only combinedPercent is meaningful,
	 * otherwise only left and right are.
	 */
	private static class BikePedalSmoothnessData extends CapabilityData implements BikePedalSmoothness.Data {
		private final boolean combined;
		private final float combinedPercent;
		private final float leftPercent;
		private final float rightPercent;

		/**
		 * The processor fills the unused fields with -1.
		 */
		public BikePedalSmoothnessData(long timestamp, boolean isCombined, float combinedPercent, float leftPercent, float rightPercent) {
			super(timestamp);
			this.combined = isCombined;
			this.combinedPercent = combinedPercent;
			this.leftPercent = leftPercent;
			this.rightPercent = rightPercent;
		}

		@Override
		public float getCombinedPercent() {
			return combinedPercent;
		}
		
		@Override
		public float getRightPercent() {
			return rightPercent;
		}

		@Override
		public float getLeftPercent() {
			return leftPercent;
		}

		@Override
		public boolean isCombined() {
			return combined;
		}

		@Override
		public String toString() {
			return "BikePedalSmoothnessData [isCombined=" + combined + " combined=" + combinedPercent + "% left="
					+ leftPercent + "% right=" + rightPercent + "%]";
		}
	}
	
	/**
	 * Immutable left and right torque effectiveness snapshot; the private constructor is reached
	 * from the enclosing class.
	 */
	private static class BikeTorqueEffectivenessData extends CapabilityData implements BikeTorqueEffectiveness.Data {
		private final float leftPercent;
		private final float rightPercent;

		private BikeTorqueEffectivenessData(long timestamp, float leftPercent, float rightPercent) {
			super(timestamp);
			this.leftPercent = leftPercent;
			this.rightPercent = rightPercent;
		}

		@Override
		public float getLeftPercent() {
			return leftPercent;
		}

		@Override
		public float getRightPercent() {
			return rightPercent;
		}

		@Override
		public String toString() {
			return "BikeTorqueEffectivenessData [ left=" + leftPercent + "% right=" + rightPercent + "%]";
		}
	}
	
	/**
	 * Immutable snapshot of energy and time totals taken from the energy rollover counter.
	 */
	private static class BikeEnergyData extends CapabilityData implements BikeEnergy.Data {
		@NonNull private final Energy accumulatedEnergy;
		@NonNull private final TimeUtil accumulatedTime; 

		public BikeEnergyData(long timestamp, @NonNull Energy accumulatedEnergy, @NonNull TimeUtil accumulatedTime) {
			super(timestamp);
			this.accumulatedEnergy = accumulatedEnergy;
			this.accumulatedTime = accumulatedTime;
		}

		@Override
		public @NonNull Energy getAccumulatedEnergy() {
			return accumulatedEnergy;
		}

		@Override
		public @NonNull TimeUtil getAccumulatedTime() {
			return accumulatedTime;
		}

		@Override
		public String toString() {
			// Only the energy total is printed; the accumulated time is left out.
			return "BikeEnergy.Data [accumulatedEnergy=" + accumulatedEnergy + "]";
		}
		
	}

	/**
	 * Either angle may be null when the packet reported only the other one.
	 */
	private static class BikeDeadSpotAnglesData extends CapabilityData implements BikeDeadSpotAngles.Data {
		@Nullable private final Angle topDeadSpotAngle;
		@Nullable private final Angle bottomDeadSpotAngle;

		public BikeDeadSpotAnglesData(long timestamp, @Nullable Angle topDeadSpotAngle, @Nullable Angle bottomDeadSpotAngle) {
			super(timestamp);
			this.topDeadSpotAngle = topDeadSpotAngle;
			this.bottomDeadSpotAngle = bottomDeadSpotAngle;
		}

		@Override
		public @Nullable Angle getBottomDeadSpotAngle() {
			return bottomDeadSpotAngle;
		}

		@Override
		public @Nullable Angle getTopDeadSpotAngle() {
			return topDeadSpotAngle;
		}

		@Override
		public String toString() {
			return "BikeDeadSpotAnglesData [topDeadSpotAngle=" + topDeadSpotAngle + ", bottomDeadSpotAngle="
					+ bottomDeadSpotAngle + "]";
		}
	}

	/**
	 * Each min and max pair is null together when its group was absent in the packet.
	 */
	private static class BikeExtremeMagnitudesData extends CapabilityData implements BikeExtremeMagnitudes.Data {
		
		@Nullable private final Angle angleMagnitudeMax;
		@Nullable private final Angle angleMagnitudeMin;
		@Nullable private final Force forceMagnitudeMax;
		@Nullable private final Force forceMagnitudeMin;
		@Nullable private final Torque torqueMagnitudeMax;
		@Nullable private final Torque torqueMagnitudeMin;

		public BikeExtremeMagnitudesData(long timestamp, @Nullable Angle angleMagnitudeMax, @Nullable Angle angleMagnitudeMin,
				@Nullable Force forceMagnitudeMax, @Nullable Force forceMagnitudeMin,
				@Nullable Torque torqueMagnitudeMax, @Nullable Torque torqueMagnitudeMin) {
			super(timestamp);
			this.angleMagnitudeMax = angleMagnitudeMax;
			this.angleMagnitudeMin = angleMagnitudeMin;
			this.forceMagnitudeMax = forceMagnitudeMax;
			this.forceMagnitudeMin = forceMagnitudeMin;
			this.torqueMagnitudeMax = torqueMagnitudeMax;
			this.torqueMagnitudeMin = torqueMagnitudeMin;
		}

		@Override
		public @Nullable Angle getAngleMagnitudeMax() {
			return angleMagnitudeMax;
		}

		@Override
		public @Nullable Angle getAngleMagnitudeMin() {
			return angleMagnitudeMin;
		}

		@Override
		public @Nullable Force getForceMagnitudeMax() {
			return forceMagnitudeMax;
		}

		@Override
		public @Nullable Force getForceMagnitudeMin() {
			return forceMagnitudeMin;
		}

		@Override
		public @Nullable Torque getTorqueMagnitudeMax() {
			return torqueMagnitudeMax;
		}

		@Override
		public @Nullable Torque getTorqueMagnitudeMin() {
			return torqueMagnitudeMin;
		}

		@Override
		public String toString() {
			return "Data [extremeAngleMagnitudeMax=" + angleMagnitudeMax + ", extremeAngleMagnitudeMin=" + angleMagnitudeMin
					+ ", extremeForceMagnitudeMax=" + forceMagnitudeMax + ", extremeForceMagnitudeMin=" + forceMagnitudeMin
					+ ", extremeTorqueMagnitudeMax=" + torqueMagnitudeMax + ", extremeTorqueMagnitudeMin=" + torqueMagnitudeMin + "]";
		}
		
	}

}
