/*
 * Prints four KEY=value lines: operating system type, data model, Java home and a suggested
 * maximum memory size in megabytes.
 */
package no.torteno.tools.main;

import com.sun.management.OperatingSystemMXBean;

import java.lang.management.ManagementFactory;

import no.torteno.tools.PlatformInfo;

public class PrintJavaInfoMain {
    
    private PrintJavaInfoMain() {}
    
    /**
     * Takes two thirds of physical memory in MiB, clamped to 3000..30000, so 16 GiB gives 10922;
     * any exception, such as a failing cast of the bean, yields 3000.
     */
    private static long maxMemoryMb() {
        try {
            return Math.min(30000L, Math.max(3000L,
                (((OperatingSystemMXBean)ManagementFactory.getOperatingSystemMXBean()).getTotalPhysicalMemorySize()) / 1048576 * 2 / 3));
        } catch (Exception e) {
            return 3000L;
        }        
    }
    
    public static void main(String[] args) {
        System.out.println("OS_TYPE="+PlatformInfo.osInfo().type);
        System.out.println("DATA_MODEL="+PlatformInfo.dataModel());
        System.out.println("JAVA_HOME="+System.getProperty("java.home"));    
        System.out.println("MAX_MEMORY_MB="+maxMemoryMb());
    }
    
}
