package vpn;

/** A state of a VPN task. */
public class VpnTaskState {
}
