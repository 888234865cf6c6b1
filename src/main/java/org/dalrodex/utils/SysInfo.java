/*
 * Builds one OSHI SystemInfo at class load and exposes its hardware and operating-system views
 * through static getters. If construction throws, the fields stay null: the hardware getters then
 * throw NullPointerException and getOperatingSystem returns null.
 */
package org.dalrodex.utils;

import oshi.SystemInfo;
import oshi.hardware.CentralProcessor;
import oshi.hardware.ComputerSystem;
import oshi.hardware.GlobalMemory;
import oshi.hardware.HardwareAbstractionLayer;
import oshi.software.os.OperatingSystem;

/**
 *  系统信息获取
 *
 */
public class SysInfo {
	private static SystemInfo si = null;
	private static HardwareAbstractionLayer hal = null;
	private static OperatingSystem os = null;
	
	static{
		try {
			si = new SystemInfo();
			hal = si.getHardware();
			os = si.getOperatingSystem();
		} catch (Exception e) {
		}
	}
	
	public static GlobalMemory getMemory(){
		return hal.getMemory();
	}
	
	public static CentralProcessor getProcessor(){
		return hal.getProcessor();
	}
	
	public static OperatingSystem getOperatingSystem(){
		return os;
	}
	
	public static ComputerSystem getSystemInfo(){
		return hal.getComputerSystem();
	}
}
