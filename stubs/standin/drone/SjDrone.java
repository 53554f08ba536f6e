package standin.drone;

/**
 * Part of the drone stand-in (see DroneStandIn): placeholder until its protocol is written.
 */
class SjDrone implements DroneStandIn.Protocol {
    final DroneStandIn drone;

    SjDrone(DroneStandIn drone) {
        this.drone = drone;
    }

    @Override
    public void onTcp(byte[] data) {
    }

    @Override
    public void onUdp(byte[] data) {
    }

    @Override
    public void tick() {
    }
}
