package com.galrerix.certificate.photo.backend;

/** Test-only: the one way an account on the backend stand-in becomes VIP. */
public final class Vip {
    public static void make(BackendStub backend, String username, int vipType, int vipDay) {
        synchronized (backend) {
            BackendStub.Account a = backend.accounts.get(username);
            if (a == null) throw new IllegalArgumentException("no account " + username);
            a.isVip = 1;
            a.vipType = vipType;
            a.vipDay = vipDay;
        }
    }
}
