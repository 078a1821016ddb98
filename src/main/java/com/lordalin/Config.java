package com.lordalin;

public class Config {
	public static final boolean ChartBoost_Enabled = true;
	public static final boolean ChartBoost_DEBUG = true;

	// The VallaLix game server (the stand-in server of stubs/server runs on this machine).
	public static final String VallaLix_Server_Host = "localhost";
	public static final int VallaLix_Server_Port = 18099;
}
