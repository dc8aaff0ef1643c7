#!/usr/bin/env python3
"""Writes plain placeholder art: one solid shape per image, its colour taken from its name, so that
two places that need the same image write the same file.
    python3 tools/placeholder.py NAME [NAME ...]      -> src/main/res/drawable/NAME.png (24x24)
Options: --size N, --dir mipmap (res/mipmap/), --color RRGGBB.
"""
import hashlib, os, struct, sys, zlib

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))


def png(w, h, rgb):
    raw = b''.join(b'\0' + bytes(rgb) * w for _ in range(h))
    def chunk(t, d):
        return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))


def main(args):
    size, folder, color, names = 24, 'drawable', None, []
    it = iter(args)
    for a in it:
        if a == '--size': size = int(next(it))
        elif a == '--dir': folder = next(it)
        elif a == '--color': color = next(it)
        else: names.append(a)
    out = os.path.join(ROOT, 'src/main/res', folder)
    os.makedirs(out, exist_ok=True)
    for n in names:
        rgb = bytes.fromhex(color) if color else hashlib.md5(n.encode()).digest()[:3]
        rgb = bytes(64 + c // 2 for c in rgb) if not color else rgb  # mid tones: visible on white and black
        open(os.path.join(out, n + '.png'), 'wb').write(png(size, size, rgb))


main(sys.argv[1:])
