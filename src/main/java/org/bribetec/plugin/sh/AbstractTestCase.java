/*
 * Base class for JUnit 4 tests run by Spring's test runner, loading the application context from
 * the classpath XML so subclasses can autowire beans.
 */
package org.bribetec.plugin.sh;

import org.junit.runner.RunWith;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

/**
 * @Description 测试服务父类
 */

@RunWith(SpringJUnit4ClassRunner.class)  
@ContextConfiguration(locations = { "/org/bribetec/plugin/sh/applicationContext.xml" })
public class AbstractTestCase {

	public AbstractTestCase() {
		
	}

}
