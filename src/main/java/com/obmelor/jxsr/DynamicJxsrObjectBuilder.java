package com.obmelor.jxsr;

/**
 * A builder whose columns are set at run time from the types announced when a download begins.
 */
interface DynamicJxsrObjectBuilder extends JxsrObjectBuilder {
	
	/** 
	 * Set the composition for the builder. Result indicates whether composition accepted
	 * 
	 * @param composition
	 * @return
	 */
	boolean setComposition(JxsrQueryComposition composition);

	/**
	 * Get the composition. Can be used to rebuild query
	 * 
	 * @return
	 */
	JxsrQueryComposition getComposition();

	/** 
	 * Configure for download type
	 * 
	 * @param types
	 */
	void configure(JxsrDataType[] types);
}
