package com.veltavo.lol.doubi;

import com.veltavo.lol.doubi.common.net.Result;
import com.veltavo.lol.doubi.module.homepage.api.DoubiApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ServerApiTest {

    @Before
    public void server() {
        StubServer.start();
        StubServer.reset();
    }

    @Test
    public void apiRequestThroughTheHostsSettingGetsAParsedResult() {
        Result<ArrayList<String>> tags = new DoubiApi(RuntimeEnvironment.getApplication()).getTags();
        assertEquals(0, tags.getCode());
        assertTrue(tags.getResult().contains("搞笑"));
    }
}
