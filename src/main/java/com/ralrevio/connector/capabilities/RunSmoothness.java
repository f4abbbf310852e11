package com.ralrevio.connector.capabilities;

/**
 * How smoothly a runner moves, worked out from the run motion and the running speed.
 */
public interface RunSmoothness extends Capability {

    interface Data extends Capability.Data {
        double getSmoothness();

        /** @return the colour that shows the smoothness */
        int getColor();

        RunMotion.Data getRunMotionData();
    }

    interface Listener {
        void onRunSmoothnessData(Data data);
    }

    void addListener(Listener listener);

    void removeListener(Listener listener);

    Data getRunSmoothnessData();

    /** Starts smoothness, with the speed taken from an internal GPS provider. */
    void enableSmoothness();

    /** Starts smoothness, with the speed taken from speedProvider, or internal GPS if null. */
    void enableSmoothness(SpeedProvider speedProvider);

    void disableSmoothness();

    boolean isSmoothnessEnables();
}
