package standin.drone;

/**
 * Part of the drone stand-in (see DroneStandIn): placeholder until it is written.
 */
class DroneCard {
    final DroneStandIn drone;

    DroneCard(DroneStandIn drone) {
        this.drone = drone;
    }

    void start() {
    }

    void stop() {
    }
}
