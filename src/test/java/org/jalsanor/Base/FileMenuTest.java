package org.jalsanor.Base;

import static org.jalsanor.Base.AppHarness.*;
import static org.junit.jupiter.api.Assertions.*;

import javafx.stage.Window;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class FileMenuTest
{
	@BeforeEach
	void setUp()
	{
		start();
	}

	@Test
	void clearDataAsksWhenUnsavedAndEmptiesTheGrid()
	{
		data(new String[] {"x"}, new String[] {"1", "2", "3"});
		menu("File", "Clear Data");
		answer("Clear Data?", "Yes");
		settle();
		assertEquals("", cell(0, 0));
		assertEquals(0, (int) fx(() -> dm.getCurrentVariables()));
	}
}
