# Writes the evaluation screens' placeholder images: solid shapes, a word on buttons without text.
import struct, zlib, sys, os
FONT = {
 'A': ["01110","10001","10001","11111","10001","10001","10001"],
 'B': ["11110","10001","10001","11110","10001","10001","11110"],
 'C': ["01111","10000","10000","10000","10000","10000","01111"],
 'D': ["11110","10001","10001","10001","10001","10001","11110"],
 'E': ["11111","10000","10000","11110","10000","10000","11111"],
 'F': ["11111","10000","10000","11110","10000","10000","10000"],
 'I': ["11111","00100","00100","00100","00100","00100","11111"],
 'K': ["10001","10010","10100","11000","10100","10010","10001"],
 'L': ["10000","10000","10000","10000","10000","10000","11111"],
 'M': ["10001","11011","10101","10101","10001","10001","10001"],
 'P': ["11110","10001","10001","11110","10000","10000","10000"],
 '1': ["00100","01100","00100","00100","00100","00100","01110"],
 '2': ["01110","10001","00001","00110","01000","10000","11111"],
 '3': ["11110","00001","00001","01110","00001","00001","11110"],
}
def png(path, w, h, px):
    raw = b''.join(b'\x00' + b''.join(struct.pack('4B', *px(x, y)) for x in range(w)) for y in range(h))
    chunk = lambda t, d: struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    data = b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0)) \
        + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b'')
    os.makedirs(os.path.dirname(path), exist_ok=True)
    open(path, 'wb').write(data)
def rgb(c): return tuple(int(c[i:i + 2], 16) for i in (1, 3, 5)) + (255,)
CLEAR = (0, 0, 0, 0)
def rect(path, color, w=24, h=24): png(path, w, h, lambda x, y: rgb(color))
def oval(path, color, s=48):
    r = s / 2.0
    png(path, s, s, lambda x, y: rgb(color) if (x + .5 - r) ** 2 + (y + .5 - r) ** 2 <= r * r else CLEAR)
def word(path, text, bg, fg='#FFFFFF', scale=3):
    cw = 6 * scale; w = cw * len(text) + 2 * scale; h = 9 * scale
    def px(x, y):
        gx, gy = (x - scale) // scale, (y - scale) // scale
        i, cx = divmod(gx, 6)
        if 0 <= i < len(text) and 0 <= gy < 7 and cx < 5 and FONT[text[i]][gy][cx] == '1':
            return rgb(fg)
        return rgb(bg)
    png(path, w, h, px)
res = sys.argv[1]
d, m = res + '/drawable/', res + '/mipmap/'
rect(d + 'bg_eva_anim_up.png', '#287DF2'); rect(d + 'bg_eva_anim_bottom.png', '#FF3333')
rect(d + 'bg_prise_score.png', '#287DF2'); rect(d + 'bg_prise_scoreless.png', '#FF8800')
rect(d + 'prise_goodbadbtn_left_bg.png', '#FFFFFF'); rect(d + 'prise_goodbadbtn_right_bg.png', '#FFFFFF')
oval(d + 'red_oval.png', '#FF3333'); oval(d + 'white_oval.png', '#E0E0E0')
oval(m + 'ico_check_circle.png', '#17D230'); oval(m + 'ico_uncheck_circle.png', '#BBBBBB')
word(m + 'icon_add_child.png', 'ADD', '#4A85F0'); word(m + 'icon_additem.png', 'ADD', '#17D230')
rect(m + 'icon_eva_class.png', '#4A85F0', 48, 48); rect(m + 'icon_head_default.png', '#AAAAAA', 48, 48)
rect(m + 'icon_student_reg_head.png', '#8FA9D8', 48, 48)
word(m + 'eva_btn_back.png', 'BACK', '#4A85F0'); word(m + 'eva_btn_mic.png', 'MIC', '#287DF2')
word(m + 'eva_btn_del.png', 'DEL', '#FF3333'); word(m + 'eva_btn_flip.png', 'FLIP', '#555555')
word(m + 'eva_sort_letter.png', 'ABC', '#287DF2'); word(m + 'eva_sort_number.png', '123', '#FF8800')
if len(sys.argv) > 2:  # the school server's stored faces (stubs/school/static)
    for guid, grey in (('s001', '#F0F0F0'), ('s002', '#202020'), ('s003', '#808080')):
        rect(sys.argv[2] + '/face/' + guid + '.png', grey, 64, 64)
