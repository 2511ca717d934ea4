package vpn;

/** The state that marks the VPN service itself. */
public final class VpnServiceMarker extends VpnTaskState {
}
