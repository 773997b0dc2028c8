/*
 * Checks that DispositivoEcuUsbHid.findDevice picks out a USB device by the vendor and product ids
 * that ComunicadorEcu exposes. The hub and the device are built as dynamic proxies, with no real
 * USB needed. One hub has the right ids; the other keeps the product id but has a different vendor
 * and must give null.
 */
package br.com.galnotix.ecofuelmanager.ecu;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.lang.reflect.Proxy;
import java.util.List;

import javax.usb.UsbDevice;
import javax.usb.UsbDeviceDescriptor;
import javax.usb.UsbHub;

import org.junit.jupiter.api.Test;

/**
 * A unidade IoT ligada por USB e achada pelo vendor que ComunicadorEcu reconhece.
 */
public class DispositivoEcuUsbHidTest {

    /**
     * Builds a proxy whose methods all return whatever the function gives for the method name,
     * whatever the arguments are.
     */
    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> tipo, java.util.function.Function<String, Object> metodos) {
        return (T) Proxy.newProxyInstance(tipo.getClassLoader(), new Class<?>[] { tipo },
                (p, m, a) -> metodos.apply(m.getName()));
    }

    private static UsbHub hubCom(short vendor, short produto) {
        // idVendor returns the vendor, and every other method returns the product id, idProduct
        // included.
        UsbDeviceDescriptor desc = proxy(UsbDeviceDescriptor.class, m -> m.equals("idVendor") ? vendor : produto);
        // isUsbHub returns false, and every other method returns the descriptor,
        // getUsbDeviceDescriptor included.
        UsbDevice dispositivo = proxy(UsbDevice.class, m -> m.equals("isUsbHub") ? (Object) false : desc);
        // Every hub method returns the same list with one device, getAttachedUsbDevices included.
        return proxy(UsbHub.class, m -> List.of(dispositivo));
    }

    @Test
    public void achaAUnidadeIotPeloVendorDoComunicador() {
        UsbHub hub = hubCom(ComunicadorEcu.VENDOR_ID_OIT, ComunicadorEcu.PRODUCT_ID_IOT);
        // assertSame requires the very device object the hub listed, not an equal copy.
        assertSame(hub.getAttachedUsbDevices().get(0), DispositivoEcuUsbHid.findDevice(hub));

        assertNull(DispositivoEcuUsbHid.findDevice(hubCom((short) 0x1234, ComunicadorEcu.PRODUCT_ID_IOT)));
    }
}
