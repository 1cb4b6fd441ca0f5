/*
 * Drives the secure-element calls of api against the shadowed camera after openGranted. It covers
 * the read-only queries, setting the clock, writing a config and checking its SM3 hash, signing,
 * the refused unlock, and the argument checks that must return 3 before the native layer sees
 * them.
 */
package com.garvano.usblite.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garvano.usblite.param.se.AuthSignResult;
import com.garvano.usblite.param.se.ConfigSm3HashValueResult;
import com.garvano.usblite.param.se.TimeStampResult;
import com.garvano.usblite.param.se.UnlockCommandResult;
import com.garvano.usblite.stub.ShadowNativeGarvanoSdk;

import org.bouncycastle.crypto.digests.SM3Digest;
import org.junit.Test;

import java.nio.charset.StandardCharsets;

public class SecureElementTest extends CameraTestBase {

    @Test
    public void secureElementAnswersFromTheCamera() {
        openGranted();

        assertEquals("SE" + SERIAL, api.getSeSeriaNumber().getSerialNumber());
        assertEquals(0, api.getSeSDKVersion().getRetCode());
        assertEquals(0, api.getSeCosType().getRetCode());
        assertEquals(0, api.getSeFwVersion().getRetCode());
        assertEquals(1, api.getSeFwRunMode().getRunMode());
        assertEquals(0, api.getDisassemblyStatus().getStatus());
        assertTrue(new String(api.getInspectRequestParam().getRequestParam(), StandardCharsets.UTF_8)
                .startsWith("SE" + SERIAL + ":"));

        assertEquals(0, api.setSeTimeStamp(1700000000L));
        TimeStampResult time = api.getSeCurrentTimeStamp();
        assertEquals(0, time.getRetCode());
        // The clock counts whole seconds from the set value, so crossing a second boundary between
        // set and read gives 1700000001, which is still within the bound.
        assertTrue(time.getTimeStamp() - 1700000000L <= 1);

        byte[] config = "laser=8\nae=face".getBytes(StandardCharsets.UTF_8);
        assertEquals(0, api.writeSeConfig(config, config.length));
        // The expected hash is computed here with Bouncy Castle's SM3 over the same bytes, giving
        // 32 bytes, so the device's digest of the stored config is checked exactly.
        SM3Digest sm3 = new SM3Digest();
        sm3.update(config, 0, config.length);
        byte[] expected = new byte[32];
        sm3.doFinal(expected, 0);
        ConfigSm3HashValueResult hash = api.getConfigSm3HashValue();
        assertEquals(0, hash.getRetCode());
        assertArrayEquals(expected, hash.getHashValue());

        AuthSignResult sign = api.computePartAuthSign(config, config.length);
        assertEquals(0, sign.getRetCode());
        // The signing key is drawn at random for each plugged-in camera, so only the HMAC-SM3
        // output size of 32 bytes can be checked.
        assertEquals(32, sign.getSign().length);
    }

    @Test
    public void unlockCodeIsRefused() {
        openGranted();

        UnlockCommandResult command = api.getUnlockCommand();
        assertEquals(0, command.getRetCode());
        assertEquals(16, command.getCommand().length);
        assertEquals(ShadowNativeGarvanoSdk.ERR_UNLOCK, api.unlockSe(command.getCommand(), 16));
    }

    @Test
    public void badArraysGiveThreeWithoutReachingTheDevice() {
        openGranted();
        byte[] data = new byte[4];

        assertEquals(3, api.unlockSe(null, 0));
        assertEquals(3, api.unlockSe(data, 5));
        assertEquals(3, api.writeSeConfig(null, 0));
        assertEquals(3, api.writeSeConfig(data, 3));
        // None of the rejected writes above left a config on the device, so this call, which does
        // reach it, reports ERR_NO_CONFIG; that proves none of them got through.
        assertEquals(ShadowNativeGarvanoSdk.ERR_NO_CONFIG, api.getConfigSm3HashValue().getRetCode());
        assertEquals(3, api.computePartAuthSign(null, 0).getRetCode());
        assertEquals(3, api.computePartAuthSign(data, 5).getRetCode());
    }
}
