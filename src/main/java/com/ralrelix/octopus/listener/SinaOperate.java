package com.ralrelix.octopus.listener;

public interface SinaOperate {
	
	void operate();
	
}
