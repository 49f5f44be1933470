/*
 * Provides the program's single license manager, created on first request with a product name, a
 * license text, a version string and an empty list.
 */
package eltabex;

import java.util.Collections;

import melvotra.license3.LicenseManager;

public class EltaBexLM extends LicenseManager {
	private static EltaBexLM d_instance = null;
	
	@Deprecated
	static public String MPI_CLUSTER = "eltabex-mpi-cluster";
	
	private EltaBexLM() {
		super("EltaBex",
				"<LICENSE theng rlm_roam 1.0 permanent uncounted hostid=ANY sig=\"LICENSE_SIGNATURE_PLACEHOLDER\">",
				"2023.07",
				Collections.EMPTY_LIST);
	}

	/**
	 * Synchronized, so concurrent first calls create only one instance.
	 */
	public static synchronized EltaBexLM getInstance() {
		if (d_instance == null)
			d_instance = new EltaBexLM();
		return d_instance;
	}

	@Override
	public String getLicenseVersion() {
		return super.getProductLicense().getVersion();
	}
}
