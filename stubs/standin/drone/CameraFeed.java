package standin.drone;

/**
 * Part of the drone stand-in (see DroneStandIn): placeholder until it is written.
 */
class CameraFeed {
    final DroneStandIn drone;

    CameraFeed(DroneStandIn drone) {
        this.drone = drone;
    }

    void start() {
    }

    void stop() {
    }
}
